/*
 * Full-screen Activity base that registers with GrapeManager, reports lifecycle changes to it, and
 * routes keys itself instead of through the default key dispatch. Only back and start, as mapped
 * by InputDeviceManager, go to GrapeManager. Other keys are sent straight to onKeyDown or onKeyUp,
 * and repeated key events are dropped.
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
import com.talsavia.ptsdk.view.PutaoTips;

public class GrapeBaseOriginalActivity extends Activity {

	private static final String TAG = "GrapeBaseOriginalActivity";
	private GrapeManager mGrape2Manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		GlobalData.init(this);
		mGrape2Manager = GrapeManager.getInstance();
		mGrape2Manager.setCurrentActivity(this);
		PutaoTips.show(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGrape2Manager.onActivityStart(this);
	}

	@Override
	protected void onStop() {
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
		// Repeats (repeat count above 0) fall through to the final return true and are consumed
		// unseen.
		if (event.getRepeatCount() == 0) {
			// The mapped code only picks the route; onKeyDown and onKeyUp still receive the raw
			// key code.
			int mkeyCode = InputDeviceManager.getInstance().mapKeySmartly(event);
			// back/start go to the manager, other keys to the activity
			if (mkeyCode == KeyEvent.KEYCODE_BACK || mkeyCode == KeyEvent.KEYCODE_BUTTON_START ) {
				// GrapeManager's answer becomes the return value, and a declined back or start key
				// is not passed on to the activity.
				return mGrape2Manager.handleKeyEvent(event);
			}else{
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					// super.dispatchKeyEvent is never called, so focused views get no keys;
					// subclasses must react in onKeyDown and onKeyUp.
					return onKeyDown(event.getKeyCode(), event);
				}else if(event.getAction() == KeyEvent.ACTION_UP){
					return onKeyUp(event.getKeyCode(), event);
				}else{
					// Any other action, such as ACTION_MULTIPLE, is consumed.
					return true;
				}
			}
		}
		return true;
	}
	
	//强制进入前台
	public void forceResume() {
		onResume();
	}
	
	//强制进入后台
	public void forcePause() {
		onPause();
	}
}
