/*
 * Full-screen, title-less Activity base that registers itself as GrapeManager's current activity
 * and reports start, stop, resume and pause to it. Events whose device id is
 * InputEventBuilder.PTSDK_EVENT_DEVICE_ID go to default dispatch. Other key and generic motion
 * events go to GrapeManager first and reach the activity only when it declines them. Touch events
 * are only logged before default dispatch.
 */
package com.talsavia.ptsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.talsavia.ptsdk.core.GrapeManager;
import com.talsavia.ptsdk.core.InputEventBuilder;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.view.PutaoTips;

/**
 * 
 * 自定义非游戏的activity基类,第三方的非游戏本地activity可以继承它，可以响应部分游戏键事件
 * 
 */

public class GrapeBaseActivity extends Activity {

	private static final String TAG = "GrapeBaseActivity";
	private GrapeManager mGrape2Manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is added, so subclasses should call
		// setContentView only after this onCreate.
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
		// The manager is told before super.onStop, while the activity is still started; in onStart
		// and onResume it is told after super.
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

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		LogUtils.printSimpleLog(TAG, "----- event deviceid " + event.getDeviceId() + "----- event source:"+ event.getSource());
		LogUtils.printGenericMotionEventLog(TAG, event, null);
		boolean result = false;
		// The SDK's own events always goes to default dispatch and never to GrapeManager.
		if (event.getDeviceId() == InputEventBuilder.PTSDK_EVENT_DEVICE_ID) {
			LogUtils.printSimpleLog(TAG, ">>>>>>>>>><<<<<<<<<<<<<<");
			result = super.dispatchGenericMotionEvent(event);
		} else {
			if (mGrape2Manager.handleMotionEvent(event)) {
				result = true;
			} else {
				result = super.dispatchGenericMotionEvent(event);
			}
		}
		return result;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtils.printKeyEventLog(TAG, event, null);
		// Starts as true so that repeat events from devices other than the SDK skip both
		// GrapeManager and the views and are consumed. Holding a key therefore delivers only its
		// first down event.
		boolean result = true;
		if(event.getDeviceId() == InputEventBuilder.PTSDK_EVENT_DEVICE_ID){
			result = super.dispatchKeyEvent(event);
		}else{
			if (event.getRepeatCount() == 0) {
				if (!mGrape2Manager.handleKeyEvent(event)) {
					result = super.dispatchKeyEvent(event);
				} else {
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		LogUtils.printSimpleLog("dispatchTouchEvent---->", "----- event deviceid " + ev.getDeviceId() + "----- event source:"+ ev.getSource());
		LogUtils.printGenericMotionEventLog(TAG, ev, null);
		return super.dispatchTouchEvent(ev);
	}
	
	public void forcePause() {
		// Runs the pause callback directly, so GrapeManager.onActivityPause fires without a real
		// lifecycle change.
		onPause();
	}
	
	
	public void forceResume() {
		// Likewise notifies GrapeManager of a resume without the system resuming the activity.
		onResume();
	}
	
}
