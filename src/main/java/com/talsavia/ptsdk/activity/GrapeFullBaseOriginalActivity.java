/*
 * Fullscreen base activity that initializes GlobalData, registers itself with the GrapeManager
 * singleton and forwards start, stop, resume and pause to it. Key events are filtered before
 * normal dispatch, so the manager decides what back, start and menu do. mGrape2Manager is set in
 * onCreate and every later callback relies on it.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.talsavia.ptsdk.core.GrapeManager;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.device.InputDeviceManager;

/**
 * 包裹原来的 Activity，将生命周期以及返回、开始、菜单键交给 GrapeManager 处理
 */
public class GrapeFullBaseOriginalActivity extends Activity {

	private static final String TAG = "GrapeFullBaseOriginalActivity";
	
	private GrapeManager mGrape2Manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before any content is added, so this stays ahead of
		// any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		GlobalData.init(this);
		
		mGrape2Manager = GrapeManager.getInstance();
		mGrape2Manager.setCurrentActivity(this);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		mGrape2Manager.onActivityStart(this);		
	}
	
	@Override
	protected void onStop() {
		// The manager is told about the stop before the framework's own stop handling runs, the
		// reverse of the order in onStart.
		mGrape2Manager.onActivityStop(this);
		
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mGrape2Manager.onActivityResume(this);		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		mGrape2Manager.onActivityPause(this);		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnValue = true;
		
		// Auto-repeat events from a held key (repeat count 1, 2, ...) are consumed without
		// dispatch, so each press is seen once.
		if (event.getRepeatCount() != 0) {
			return returnValue;
		}
		
		int keyCode = InputDeviceManager.getInstance().mapKeySmartly(event);
        // Back and start are tested on the mapped code from InputDeviceManager, but menu is tested
        // on the raw key code.
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_BUTTON_START && event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
        	returnValue = super.dispatchKeyEvent(event);
        } else {
    		returnValue = mGrape2Manager.handleKeyEvent(event);
        }

		return returnValue;
	}


	/**
	 * Runs the same path as the lifecycle callback, including super.onResume, so the manager gets
	 * a resume outside the normal lifecycle.
	 */
	public void forceResume() {
		onResume();
	}

	public void  forcePause() {
		onPause();
	}

}
