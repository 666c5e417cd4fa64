/*
 * Splash and help screen shown before the wrapped game starts. onCreate builds a black layout with
 * a centered logo and a spinning progress circle, loads config, unpacks a bundled zip once into
 * the app data dir and reports the start type. If a flag file exists on external storage it goes
 * straight to the help screen; otherwise CheckResource runs with PTHandler, whose MSG_HASNEXT
 * shows help no earlier than 4 s after start. The help screen shows gamepad icons and, after 2 s,
 * a prompt that lets a key or touch launch the target package's ORIGINAL_MAIN activity.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavia.ptsdk.analyser.StatisticsAnalysis;
import com.talsavia.ptsdk.core.AppConfig;
import com.talsavia.ptsdk.core.UIHandler;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.device.DeviceNotifyListener;
import com.talsavia.ptsdk.core.device.InputDeviceManager;
import com.talsavia.ptsdk.service.CheckResource;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResourceUtils;
import com.talsavia.ptsdk.view.ProcessCircle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PTMainActivity extends Activity {
	private static String TAG = "PTMainActivity";
	
	private InputDeviceManager mInputDeviceManager;
	private PTHandler mPTHandler;
	/**
	 * Set only by the runnable that adds the prompt text, 2 s after the help screen appears; touch
	 * needs it, keys need it or 20 s since start.
	 */
	private boolean mCanEnterApp = false;

	private RelativeLayout mRootLayout;
	private ProcessCircle mProcessCircle;
	/**
	 * Time base for both the 4 s minimum splash in PTHandler and the 20 s key fallback in
	 * onKeyDown.
	 */
	private long mStartTime;

	/**
	 * Its existence under the app data dir marks extraction as done; it is created as a directory
	 * before unpacking starts, so later launches skip extraction whatever this one's outcome.
	 */
	private static final String EXTRACTED_STAT_FILE = "/files/extracted";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so these run ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		// Must precede showLogo, which adds views to mRootLayout and places mProcessCircle.
		setContentView(generateRootLayout());

		mStartTime = System.currentTimeMillis();

		showLogo();
		
		GlobalData.init(this);
		GlobalData.mUIHandler = new UIHandler(this);

		LogUtils.initLogStat();
		// Loads AppConfig.mPackageVary used by CheckResource and mPackageName used by startApp.
		AppConfig.obtainConfig(this, GlobalData.ReourceFile.CONFIG);
		
		extractExtData();
		
		StatisticsAnalysis.initAnalysis(this);
		
		mInputDeviceManager = InputDeviceManager.getInstance();
		Bundle bundleExtras = getIntent().getExtras();
		// Bundle.getInt yields 0 when the key is absent, so only an explicit ptgame extra of 1 is
		// reported as "ptgame".
		if (bundleExtras != null && bundleExtras.getInt("ptgame") == 1) {
			StatisticsAnalysis.reportStart(this, "ptgame", mInputDeviceManager.getGamepadCount());
		} else {
			StatisticsAnalysis.reportStart(this, "launcher", mInputDeviceManager.getGamepadCount());
		}

		// Created before either branch because showHelpImage posts its prompt runnable to this
		// handler.
		mPTHandler = new PTHandler();

		if (updateDisabled()) {
			LogUtils.printSimpleLog(TAG, "Update disabled");
			showHelpImage();
		} else {
			LogUtils.printSimpleLog(TAG, "Update enabled");

			mProcessCircle.startRotate();
			CheckResource mCheckResource = new CheckResource();
			mCheckResource.detectResurce(getPackageName(), AppConfig.mPackageVary, mPTHandler);
		}
	}

	public RelativeLayout generateRootLayout() {
		mProcessCircle = new ProcessCircle(this,
				BitmapFactory.decodeStream(ResourceUtils.getResourceStream(this, GlobalData.ReourceFile.LOADING_FRONT_IMG)),
				BitmapFactory.decodeStream(ResourceUtils.getResourceStream(this, GlobalData.ReourceFile.LOADING_BACKGROUND_IMG)));

		mRootLayout = new RelativeLayout(this);
		mRootLayout.setBackgroundColor(Color.parseColor("#000000"));
		return mRootLayout;
	}

	public void showLogo() {
		Bitmap bitmap = BitmapFactory.decodeStream(ResourceUtils.getResourceStream(this,
				GlobalData.ReourceFile.LOGO_IMG));
		// Without a logo image neither the logo nor the progress circle is added, though onCreate
		// still starts the circle rotating.
		if (bitmap != null) {
			ImageView logoView = new ImageView(this);
			logoView.setImageBitmap(bitmap);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			mRootLayout.addView(logoView, params);

			//参照屏幕右下角
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);			
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// Layout params are in pixels: a 100x100 circle inset 50 px from the right and bottom
			// edges.
			params.setMargins(0, 0, 50, 50);
			params.width = 100;
			params.height = 100;
			mRootLayout.addView(mProcessCircle, params);
		}
	}

	public void removeLogo() {
		mProcessCircle.stopRotate();
		// Clears every child, including the progress circle, leaving only the root background.
		mRootLayout.removeAllViews();
	}

	public void startApp() {
		// Only the first key, touch or missing help image starts it.
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent();
		intent.setPackage(AppConfig.mPackageName);
		// Implicit intent restricted to the configured package; the activity there must declare
		// this action.
		intent.setAction("ptsdk.action.ORIGINAL_MAIN");
		startActivity(intent);
		finish();
	}
	
	private void extractExtData() {
		File flagFile = new File(getApplicationInfo().dataDir + EXTRACTED_STAT_FILE);
		if (flagFile.exists()) {
			return;
		}
		
		flagFile.mkdirs();
		
		final String strOutputDir = getApplicationInfo().dataDir;
		final InputStream ins;
		try {
			ins = getAssets().open(GlobalData.RES_ASSETS_PATH + GlobalData.ReourceFile.EXT_DATA);
			// Returns without unpacking, but the flag directory already exists, so no retry
			// happens on later launches.
			if (ins == null) {
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		// Example: "/data/data/pkg" becomes "/data/data/pkg/", and entry "a/b.dat" maps to
		// "/data/data/pkg/a/b.dat".
		final String outputDirectory = strOutputDir.endsWith("/") ? strOutputDir : strOutputDir + "/";
		final byte[] buf = new byte[4096];
		try (ZipInputStream zipInputStream = new ZipInputStream(
					new BufferedInputStream(ins))) {
			ZipEntry entry = null;

			while ((entry = zipInputStream.getNextEntry()) != null) {
				File f = new File(outputDirectory + entry.getName());

				if (!entry.isDirectory()) {
					// A file entry may come before any entry for its directory, so parents are
					// created on demand.
					File parentDir = f.getParentFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(f);
					int count;
					// read returns -1 at the end of the current entry, so this copies exactly one
					// entry.
					while ((count = zipInputStream.read(buf)) > 0) {
						fos.write(buf, 0, count);
					}
					fos.close();
				} else {
					f.mkdirs();
				}

				zipInputStream.closeEntry();
			}
		} catch (IOException e) {
			// Entries written before the error stay on disk; the rest are skipped.
			e.printStackTrace();
		}
	}

	public void showHelpImage() {
		// Removes logo and circle first, so the help image becomes the only background.
		removeLogo();

		Bitmap bitmap = BitmapFactory.decodeStream(ResourceUtils.getResourceStream(this,
				GlobalData.ReourceFile.HELP_IMG));
		if (bitmap != null) {
			mRootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			bitmap = BitmapFactory.decodeStream(ResourceUtils.getResourceStream(this,
					GlobalData.ReourceFile.HELP_DEFAULT_IMG));
			if (bitmap != null) {
				mRootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				// With neither help image present the target is launched right away, yet the code
				// below still adds icons and posts the prompt.
				startApp();
			}
		}

		// Icons are 96x96 px, 106 px apart (10 px gap), 40 px from the top: left margins are 30,
		// 136, 242 and 348 for pads 0 to 3.
		int nWidthPixels = 96;
		int nHeightPixels = nWidthPixels;
		int nLeftMarginPixels = 30;
		int nStep = 106;
		int nTopPixels = 40;
		int nLeftPixels = 0;
		int nRightPixels = 0;
		int nBottomPixels = 0;
		ImageView imageView = null;
		RelativeLayout.LayoutParams params = null;
		String imageNameString = null;

		// Only the first four gamepads have icons; higher indexes get no image name and are
		// skipped.
		for (int i = 0; i < mInputDeviceManager.getGamepadCount(); i++) {
			imageNameString = null;
			switch (i) {
			case 0:
				imageNameString = GlobalData.ReourceFile.GAMEPAD1_IMG;
				break;
			case 1:
				imageNameString = GlobalData.ReourceFile.GAMEPAD2_IMG;
				break;
			case 2:
				imageNameString = GlobalData.ReourceFile.GAMEPAD3_IMG;
				break;
			case 3:
				imageNameString = GlobalData.ReourceFile.GAMEPAD4_IMG;
				break;
			default:
				break;
			}

			if (imageNameString != null) {
				bitmap = BitmapFactory.decodeStream(ResourceUtils.getResourceStream(this,
						imageNameString));
				
				imageView = new ImageView(this);
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));

				params = new RelativeLayout.LayoutParams(nWidthPixels,
						nHeightPixels);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				nLeftPixels = nLeftMarginPixels + i * nStep;
				params.setMargins(nLeftPixels, nTopPixels, nRightPixels, nBottomPixels);
				mRootLayout.addView(imageView, params);
			}
		}
		
		mPTHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TextView textView = new TextView(PTMainActivity.this);
				textView.setText("任意键开始游戏");
				textView.setTextColor(0xFF00FAF7);
				textView.setTextSize(24);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);			
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.setMargins(0, 0, 30, 60);
				mRootLayout.addView(textView, params);
				
				// Enables touch to start, and keys before the 20 s fallback.
				mCanEnterApp = true;
			}
		}, 2000);
	}

	private void showHelpImageDelay(long delayMillis) {
		mPTHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showHelpImage();
			}
		}, delayMillis);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys start the app after the prompt, or after 20 s from onCreate even if the resource
		// check never reports back; every key, back included, is consumed.
		if (mCanEnterApp || System.currentTimeMillis() - mStartTime > 20000) {
			startApp();
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial finger down counts, so one tap doesn't trigger repeatedly through move
		// and up events.
		if (mCanEnterApp && event.getAction() == MotionEvent.ACTION_DOWN) {
			startApp();
		}
		return true;
	}

	private boolean updateDisabled() {
		// Update checking is skipped when a file named ptsdkdisableupdate exists at the external
		// storage root.
		final String pathString = Environment.getExternalStorageDirectory() + "/ptsdkdisableupdate";
		File file = new File(pathString);
		return file.exists();
	}

	/**
	 * Non-static inner handler built on the main thread in onCreate, so its messages and posted
	 * runnables run on the UI thread and can touch views.
	 */
	private class PTHandler extends Handler {
		private static final String TAG = "PTHandler";
		private static final int MSG_HASNEXT = 1688;

		@Override
		public void handleMessage(Message msg) {
			LogUtils.printSimpleLog(TAG, "handleMessage, msg=" + msg.what);
			switch (msg.what) {
			case MSG_HASNEXT:
				LogUtils.printSimpleLog(TAG, "Update finished!!");
				// Example: finishing at 1500 ms schedules help after 2500 ms, so it appears at
				// 4000 ms; finishing at 5000 ms shows it immediately.
				long time = System.currentTimeMillis() - mStartTime;
				if (time > 4000) {
					showHelpImage();
				} else {
					showHelpImageDelay(4000 - time);
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// A new listener is registered on each resume; onPause removes it by
		// DeviceNotifyListener.MAGIC_KEY, keeping the two calls paired.
		mInputDeviceManager.registerInputDeviceListener(new DeviceNotifyListener());
	}

	@Override
	public void onPause() {
		super.onPause();
		
		mInputDeviceManager.unregisterInputDeviceListener(DeviceNotifyListener.MAGIC_KEY);
	}

}
