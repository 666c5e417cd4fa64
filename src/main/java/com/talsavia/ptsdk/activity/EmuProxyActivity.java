/*
 * Launches an emulator game. onCreate reads rom/game/rom.cfg from the APK assets to pick a
 * libretro core and a ROM, and passes the core id and ROM path to the PEInterface singleton. It
 * then copies the other files under rom/game in assets into the rom folder of the app data
 * directory. The copy runs on a worker thread unless a .cacheversion file in the data directory
 * already holds the current package version code. Either way, startRom then runs on the main
 * thread: it dismisses the progress dialog, starts BaseActivity and finishes this activity.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.wellelio.NeoEmux.R;
import com.imagine.BaseActivity;
import com.talsavia.ptsdk.emu.PEInterface;
import com.talsavia.ptsdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * 
 * emux启动入口
 * 
 * 1.把assets下的文件release到data/rom下
 * 2.根据rom.cfg配置文件获取core、rom等参数
 * 3.启动对应的game activity
 * 
 */
public final class EmuProxyActivity extends Activity {
	private static final String TAG = "EmuProxyActivity";
	private static final String ROM_DIR = "rom/game"; 
	private static final String ROM_CFG_FILE = ROM_DIR +"/rom.cfg";
	
	/**
	 * cfg中的名称,core.so,对应core id
	 */
	private static final String[][] CORE_LIST = {{"MAME2003(0.78)","mame078_libretro.so","1"},
												 {"MAME2010(0.139)","mame2010_libretro.so","2"},
												 {"FinalBurnAlpha","fb_alpha_libretro_android.so","3"},
			};
	
	/**
	 * Shown in onCreate before extraction starts, and dismissed only in startRom.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Core library file name from column 1 of CORE_LIST. It is null when the cfg names an unknown
	 * core or has no CORE_NAME line.
	 */
	private String mCoreName;
	/**
	 * Holds whatever path the last matching cfg line set: dataDir/cores/<so> for CORE_NAME, or
	 * dataDir/rom/<name> for ROM_NAME. It is read only by the setRomFile call and the closing log
	 * line of obtainRomConfig.
	 */
	private String mRomFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptproxy_main);
		// The cfg is read straight from assets, so it does not depend on extraction, which starts
		// only afterwards.
		obtainRomConfig();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("初始化中...");
		mProgressDialog.show();
		extractAssets();
	}

	public void setPreferences() {
	}

	/**
	 * 
	 * 解析rom.cfg
	 * 
	 */
	private void obtainRomConfig(){
		// If the cfg asset cannot be opened, the method returns and leaves mCoreName, mRomFile and
		// PEInterface untouched.
		InputStream in = null;
		try {
			in = getAssets().open(ROM_CFG_FILE);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		InputStreamReader inReader = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(inReader);
		String readLine = null;
		// Reads until end of file or the first read error. Lines that start with none of '#',
		// CORE_NAME: or ROM_NAME: are ignored.
		while(true){
			try {
				readLine = br.readLine();
				if(readLine ==null){
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			//注释行跳过
			if(readLine.startsWith("#")){
				continue;
			}
			//解析core id
			if(readLine.startsWith("CORE_NAME:")){
				// Takes everything after the first colon, and getCoreName and getCoreId trim it
				// and match it case-insensitively. So 'CORE_NAME: finalburnalpha' yields
				// fb_alpha_libretro_android.so and core id 3, while an unknown name gives null and
				// id 0.
				String coreName = readLine.substring(readLine.indexOf(":")+1);
				mCoreName = getCoreName(coreName);
				// Overwrites any ROM path that an earlier ROM_NAME line put in the field, though
				// the value already given to PEInterface.setRomFile stays. ROM_NAME must come
				// after CORE_NAME for the field to end as a ROM path.
				mRomFile = getApplicationInfo().dataDir + "/cores/"+mCoreName;
				PEInterface.getInstance().setCoreId(getCoreId(coreName));
				continue;
			}
			//解析rom file
			if(readLine.startsWith("ROM_NAME:")){
				// Example: 'ROM_NAME: kof97.zip' gives <dataDir>/rom/kof97.zip, the same folder
				// extractAssetsThread copies assets into.
				String rom = readLine.substring(readLine.indexOf(":")+1).trim();
				mRomFile = getApplicationInfo().dataDir + "/rom/"+rom;
				PEInterface.getInstance().setRomFile(mRomFile);
				continue;
			}
		}
		try {
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.printSimpleLog(TAG, "CoreName:"+mCoreName +", Rom:"+mRomFile);
	}
	
	/**
	 * 
	 * 获取core so名称
	 * 
	 * @param coreName
	 * @return core so名称,未找到时为null
	 */
	private String getCoreName(String coreName){
		int size = CORE_LIST.length;
		for(int i=0;i<size;i++){
			if(CORE_LIST[i][0].equalsIgnoreCase(coreName.trim())){
				return CORE_LIST[i][1];
			}
		}
		return null;
	}
	/**
	 * 
	 * 获取core id
	 * 
	 * @param coreName
	 * @return core id,未找到时为0
	 */
	private int getCoreId(String coreName){
		int size = CORE_LIST.length;
		for(int i=0;i<size;i++){
			if(CORE_LIST[i][0].equalsIgnoreCase(coreName.trim())){
				return Integer.parseInt(CORE_LIST[i][2]);
			}
		}
		return 0;
	}

	public Intent getRetroActivity()
	{
		// The intent carries no extras; the core and ROM choices are set on PEInterface in
		// obtainRomConfig, not here.
		Intent retro = new Intent(this, BaseActivity.class);
		return retro;
	}

	private void extractAssets() {
		// Both branches post to Handlers created here on the main thread, so startRom, which
		// touches the dialog and starts an activity, runs on the main thread.
		if (areAssetsExtracted()) {
			Handler handler = new Handler();
			// Posting with a 100 ms delay, rather than calling startRom directly, lets onCreate
			// return first.
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					startRom();
				}
			}, 100);
		} else {
			final Handler handler = new Handler();
			// The copy runs off the main thread, and startRom is posted back once it ends, whether
			// or not it succeeded.
			Thread extractAssetsThread = new Thread(new Runnable() {
				public void run() {
					extractAssetsThread();
					handler.post(new Runnable() {
						public void run() {
							startRom();
						}
					});
				}
			});
			extractAssetsThread.start();
		}
	}

	private void extractAssetsThread(){
		try {
			String cacheDir = getApplicationInfo().dataDir;
			String apkCacheDir = getApplicationInfo().sourceDir;

			LogUtils.printSimpleLog(TAG, "Extracting RetroArch assets from: " + apkCacheDir + " ...");
			// Each entry listed under rom/game in assets is copied to <dataDir>/rom/<entry>.
			String[] assetsList = getAssets().list(ROM_DIR);
			for (String rom : assetsList){
				// Skips any entry whose name is a suffix of rom/game/rom.cfg, which leaves out the
				// cfg itself.
				if(!ROM_CFG_FILE.endsWith(rom)){
					boolean result = extractAssetFile(ROM_DIR+"/"+rom,cacheDir+"/rom/"+rom);
					if(!result){
						// The first failed copy ends the loop. The catch below then skips writing
						// .cacheversion, so the next launch tries the extraction again.
						throw new IOException("Failed to extract assets: " + rom);
					}
				}
			}

			LogUtils.printSimpleLog(TAG, "Extracted assets ...");

			File cacheVersionFile = new File(cacheDir, ".cacheversion");
			// Written last, only after every copy succeeded, and it holds the version code.
			// areAssetsExtracted compares against it, so a different version code triggers a new
			// extraction.
			DataOutputStream outStream = new DataOutputStream(new FileOutputStream(cacheVersionFile, false));
			outStream.writeInt(getVersionCode());
			outStream.close();
		} catch (IOException e){
			Log.e(TAG, "Failed to extract assets to cache.");
		}
	}

	
	
	/**
	 * 
	 * 释放assets文件
	 * 
	 * @param from
	 * @param to
	 * @return 是否成功
	 */
	private boolean extractAssetFile(String from ,String to){
		// Creates the target's parent folder: for to = <dataDir>/rom/game.zip, it creates
		// <dataDir>/rom.
		File file = new File(to.substring(0, to.lastIndexOf("/")));
		if(!file.exists()){
			file.mkdirs();
		}
		InputStream in = null;
		try {
			in = getAssets().open(from);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(to);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		// 100 KB buffer (102400 bytes). A read that returns -1 or 0 ends the copy.
		byte[] cbuf = new byte[1024*100];
		boolean result = true;
		while(true){
			int len;
			try {
				len = in.read(cbuf);
				if(len ==-1||len ==0){
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
				break;
			}
			try {
				out.write(cbuf, 0, len);
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
				break;
			}
		}
		// Reached after success or after a read or write error; result tells which.
		try {
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Extracts the single zip entry 'from' into folder 'to', named after the part of 'from' after
	 * its last slash, so game/a.bin becomes to/a.bin. Any ZipException returns false.
	 */
	private boolean unzipFile(String zipFile,String from ,String to){
		File fileTo = new File(to);
		if(!fileTo.exists()){
			fileTo.mkdirs();
		}
		ZipFile fileFrom = null;
		try {
			fileFrom = new ZipFile(zipFile);
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}
		try {
			fileFrom.extractFile(from, to,null, from.substring(from.lastIndexOf("/")+1));
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Extraction counts as done only if .cacheversion is a readable, writable file whose first int
	 * equals the current version code. A file too short for an int reads as 0.
	 */
	private boolean areAssetsExtracted() {
		final int versionCode = getVersionCode();
		try {
			String cacheDir = getApplicationInfo().dataDir;
			File cacheVersionFile = new File(cacheDir, ".cacheversion");

			if (cacheVersionFile.isFile() && cacheVersionFile.canRead() && cacheVersionFile.canWrite()) {
				DataInputStream inStream = new DataInputStream(new FileInputStream(cacheVersionFile));

				int cacheVersion = 0;
				try {
					cacheVersion = inStream.readInt();
				} catch (IOException e) {}
				inStream.close();
				if (cacheVersion == versionCode){
					Log.i("ASSETS", "Assets already extracted, skipping...");
					return true;
				}
			}
		} catch (IOException e){
			Log.e(TAG, "Failed to extract assets to cache.");
		}

		return false;
	}

	/**
	 * Returns 0 if the package lookup fails.
	 */
	private int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}

		return versionCode;
	}

	/**
	 * Finishing removes this proxy from the back stack, so leaving the game does not come back
	 * here.
	 */
	public void startRom() {
		mProgressDialog.dismiss();
		startActivity(getRetroActivity());
		this.finish();
	}
}
