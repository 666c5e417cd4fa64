/*
 * Bridges Java input handling and a native emulator library. The class loads the library "main"
 * when first touched, forwards key mapping and gamepad queries to InputDeviceManager, and pushes
 * the connected gamepad ids and the chosen core and ROM into native code. After
 * startListenDeviceStat registers a DeviceNotifyListener, each device add or remove reruns
 * updateGamepadStat, so native code gets the fresh id list. Back and Start presses arrive through
 * onFuncKeyPressed and lead to a quit dialog or the menu.
 */
package com.talsavia.ptsdk.emu;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.device.InputDeviceManager;
import com.talsavia.ptsdk.core.device.InputDeviceManager.InputDeviceListener;
import com.talsavia.ptsdk.core.processor.FunctionProcessor;
import com.talsavia.ptsdk.utils.LogUtils;

public class PEInterface {

	private static final String TAG = "PEInterface";
	
	static {
		System.loadLibrary("main");
		mInputDeviceManager = InputDeviceManager.getInstance();
	}
	
	private static PEInterface mPEInterface = null;
	
	private static InputDeviceManager mInputDeviceManager;
	
	private PEInterface() {
	}
	
	public static PEInterface getInstance() {
		if ( mPEInterface == null ) {
			mPEInterface = new PEInterface();
		}
		
		return mPEInterface;
	}
	
	public int mapKey(int deviceId, int scanCode, int keyCode) {
		return mInputDeviceManager.mapKeySmartly(deviceId, scanCode, keyCode);
	}

	public boolean isSupportedGamepad(int deviceId) {
		return mInputDeviceManager.isSupportedGamepad(deviceId);
	}
	
	public void forceScanGamepad() {
		mInputDeviceManager.forceScanGamepad();
	}
	
	/**
	 * Sends ids to native code only when at least one is present; with a null or empty list
	 * nothing is sent.
	 */
	public void updateGamepadStat() {
		int[] ids = mInputDeviceManager.getCurrentIds();
		if (ids != null && ids.length > 0) {
			peSetGamepadStat(ids);
		}
	}
	
	/**
	 * Only KEYCODE_BACK and KEYCODE_BUTTON_START are acted on; every other code is only logged.
	 */
	public void onFuncKeyPressed(int gpcode, int action) {

		LogUtils.printSimpleLog(TAG, "onFuncKeyPressed: " + gpcode + ", action=" + action);
		
		switch (gpcode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			quit(action);
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			showMenu(action);
			break;
		default:
			break;
		}

	}
	
	public void quit(final int action) {
		// Acting on ACTION_DOWN alone keeps the matching up event from opening a second dialog.
		if (action == MotionEvent.ACTION_DOWN) {
			// Posted to the UI handler because the dialog is built on the current activity and
			// must be shown on the UI thread.
			GlobalData.mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					Builder builder = new Builder(GlobalData.mCurActivity);
					builder.setMessage("确定退出?")
							.setCancelable(false)
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// 强制关闭应用程序
											Process.killProcess(Process.myPid());
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
		}
	}

	public void showMenu(int action) {
		FunctionProcessor.getInstance().showMenuShortPublic(action);
	}
	
	public void startListenDeviceStat() {
		// Each call registers a new listener object; stopListenDeviceStat removes it by MAGIC_KEY
		// rather than by reference.
		mInputDeviceManager.registerInputDeviceListener(new DeviceNotifyListener());
	}
	
	public void stopListenDeviceStat() {
		mInputDeviceManager.unregisterInputDeviceListener(DeviceNotifyListener.MAGIC_KEY);
	}
	
	public native static void peSetCoreId(int coreId);
	
	public native static void peSetGamepadStat(int[] ids);
	
	public native static void peSetRomFile(String filename);
	
	/**
	 * A non-static inner class, so its callbacks can call the enclosing updateGamepadStat; both
	 * add and remove resend the full id list.
	 */
	public class DeviceNotifyListener implements InputDeviceListener {

		public static final int MAGIC_KEY = 2995;
		
		@Override
		public void onInputDeviceAdded() {
			updateGamepadStat();
		}

		@Override
		public void onInputDeviceRemoved() {
			updateGamepadStat();
		}

		@Override
		public int magicKey() {
			return MAGIC_KEY;
		}
		
	}
	
	public void setCoreId(int coreId) {
		peSetCoreId(coreId);
	}

	public void setRomFile(String fileName) {
		peSetRomFile(fileName);
	}
}
