/*
 * NativeActivity base for games that registers with GrapeManager and reports lifecycle changes to
 * it. Key and generic motion events are logged and then left to NativeActivity. forcePause and
 * forceResume run onPause and onResume directly, which also notifies GrapeManager.
 */
package com.talsavia.ptsdk.activity;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.GrapeManager;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.view.PutaoTips;

/**
 * 
 * 自定义NativeActivity基类,游戏的NativeActivity可以继承它
 * 
 */

public class GrapeBaseNativeActivity extends NativeActivity {

	private static final String TAG = "GrapeBaseNativeActivity";
	private GrapeManager mGrape2Manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// The manager hears of the stop before super.onStop runs.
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
		LogUtils.printSimpleLog(TAG, "Java ->>>>>>>>>><<<<<<<<<<<<<<--- dispatchGenericMotionEvent");
		return super.dispatchGenericMotionEvent(event);
	}
	
	public void forcePause() {
		onPause();
	}
	
	
	public void forceResume() {
		onResume();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		LogUtils.printSimpleLog(TAG, "Java ->>>>>>>>>><<<<<<<<<<<<<<--- dispatchKeyEvent");
		// No repeat filtering or device id check: every key, repeats included, reaches
		// NativeActivity.
		return super.dispatchKeyEvent(event);
	}
}
