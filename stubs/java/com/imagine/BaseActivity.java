package com.imagine;

import android.os.Bundle;
import android.view.KeyEvent;

import com.talsavia.ptsdk.activity.GrapeBaseIMNativeActivity;
import com.talsavia.ptsdk.emu.PEInterface;

/**
 * Stand-in for the emulator engine's activity (a host program, not rebuilt). It does the engine's
 * part with PEInterface: at start it listens for gamepads and hands their ids to the native
 * library; each gamepad key goes through mapKey, and BACK and START go on to onFuncKeyPressed.
 */
public class BaseActivity extends GrapeBaseIMNativeActivity {
	private PEInterface mPEInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPEInterface = PEInterface.getInstance();
		mPEInterface.startListenDeviceStat();
		mPEInterface.forceScanGamepad();
		mPEInterface.updateGamepadStat();
	}

	@Override
	protected void onDestroy() {
		mPEInterface.stopListenDeviceStat();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mPEInterface.isSupportedGamepad(event.getDeviceId())) {
			int gpcode = mPEInterface.mapKey(event.getDeviceId(), event.getScanCode(), event.getKeyCode());
			if (gpcode == KeyEvent.KEYCODE_BACK || gpcode == KeyEvent.KEYCODE_BUTTON_START) {
				mPEInterface.onFuncKeyPressed(gpcode, event.getAction());
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
