/*
 * NativeActivity base for games that registers with GrapeManager and reports each lifecycle change
 * to it, logging every callback at error level. Key and generic motion events are only logged and
 * handed to NativeActivity's default dispatch, without GrapeManager. forcePause and forceResume
 * are empty, so forcing a state change has no effect here.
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

public class GrapeBaseRANativeActivity extends NativeActivity {

	private static final String TAG = "GrapeBaseRANativeActivity";
	private GrapeManager mGrape2Manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.printErrorLog(TAG, "Java---onCreate()");
		GlobalData.init(this);
		mGrape2Manager = GrapeManager.getInstance();
		mGrape2Manager.setCurrentActivity(this);
		PutaoTips.show(this);
	}
	
	@Override
	protected void onStart() {
		LogUtils.printErrorLog(TAG, "Java---onStart()");
		super.onStart();
		mGrape2Manager.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		LogUtils.printErrorLog(TAG, "Java---onStop()");
		// The manager is told of the stop before super.onStop, while the other three callbacks
		// tell it after super.
		mGrape2Manager.onActivityStop(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		LogUtils.printErrorLog(TAG, "Java---onResume()");
		super.onResume();
		mGrape2Manager.onActivityResume(this);
	}

	@Override
	public void onPause() {
		LogUtils.printErrorLog(TAG, "Java---onPause()");
		super.onPause();
		mGrape2Manager.onActivityPause(this);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		LogUtils.printSimpleLog(TAG, "Java ->>>>>>>>>><<<<<<<<<<<<<<--- dispatchGenericMotionEvent");
		return super.dispatchGenericMotionEvent(event);
	}
	
	/**
	 * Does nothing, whereas GrapeBaseNativeActivity runs onPause here.
	 */
	public void forcePause() {
	}
	
	
	public void forceResume() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		LogUtils.printSimpleLog(TAG, "Java ->>>>>>>>>><<<<<<<<<<<<<<--- dispatchKeyEvent");
		// Every key event, repeats and SDK-generated ones included, goes straight to
		// NativeActivity.
		return super.dispatchKeyEvent(event);
	}
}
