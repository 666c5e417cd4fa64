/*
 * A lazily created singleton that ties the SDK's gamepad, remote-control and mouse-cursor handling
 * to the host activity's lifecycle. On resume it records the activity in itself, GlobalData and
 * both translators, rebuilds the menu controller and UI handler, starts the mouse controller with
 * a polling thread, and registers a device listener; pause reverses the mouse and listener parts.
 * Key and motion events from supported gamepads go to the translators together with the device
 * context, while key events from other devices pass through global-key, system-key and
 * remote-controller rules. One MouseData object is handed to the motion translator via
 * setMouseData and is also read by the polling thread every 20 ms. The static force pause and
 * resume methods act on GlobalData.mCurActivity, so setCurrentActivity must have run first.
 */
package com.talsavia.ptsdk.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity;
import com.talsavia.ptsdk.analyser.StatisticsAnalysis;
import com.talsavia.ptsdk.control.GrapeMenueControler;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.common.MouseData;
import com.talsavia.ptsdk.core.device.DeviceNotifyListener;
import com.talsavia.ptsdk.core.device.GamepadDevice;
import com.talsavia.ptsdk.core.device.InputDeviceManager;
import com.talsavia.ptsdk.core.device.MouseController;
import com.talsavia.ptsdk.core.translator.KeyEventTranslator;
import com.talsavia.ptsdk.core.translator.MotionEventTranslator;
import com.talsavia.ptsdk.utils.LogUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GrapeManager {
	
	private static final String TAG = "Grape2Manager";
	
	/**
	 * Created on the first getInstance call; nothing in this class resets it.
	 */
	private static GrapeManager mInstance;
	
	/**
	 * Last activity passed to setCurrentActivity; enableMouseController attaches the cursor view
	 * to it.
	 */
	private Activity mActivity;
	/**
	 * The same object for the manager's whole life: the motion translator gets it in the
	 * constructor and every mouse thread reads its offsets.
	 */
	private MouseData mCurMouseData;
	
	/**
	 * Replaced by a new thread on each enableMouseController, because a finished Thread cannot be
	 * started again.
	 */
	private Grape2MouseThread mGrape2MouseThread;
	private InputDeviceManager mInputDeviceManager;
	private MotionEventTranslator mMotionEventTranslator;
	private KeyEventTranslator mKeyEventTranslator;
	
	/**
	 * Non-null only between enableMouseController and disableMouseController; isMouseEnabled
	 * reports exactly this.
	 */
	public MouseController mMouseController;
	
	private GrapeManager() {
		mInputDeviceManager = InputDeviceManager.getInstance();
		mMotionEventTranslator = new MotionEventTranslator();
		// Starts as a move with zero offsets, so a new mouse thread sees no movement until the
		// offsets change.
		mCurMouseData = new MouseData(MouseData.MOUSEDATA_TYPE_MOVE, 0, 0);
		mMotionEventTranslator.setMouseData(mCurMouseData);
		
		mKeyEventTranslator	= new KeyEventTranslator();
	}
	
	public static GrapeManager getInstance() {
		if (mInstance != null)
			return mInstance;
		
		mInstance = new GrapeManager();
		return mInstance;
	}
	
	/**
	 * The menu controller is a singleton built from the activity, its application context and its
	 * window manager, then published through GlobalData for other classes; the current gamepad
	 * count is passed along in the dealOperation call.
	 */
	public void initMenuController(Activity activity) {
		WindowManager manager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		GrapeMenueControler.setGrapeMenueControler(activity, 
				activity.getApplicationContext(), 
				manager);
		
		GlobalData.mGrapeMenuControler = GrapeMenueControler.getGrapeMenueControler();
		GlobalData.mGrapeMenuControler.setPkgnm(AppConfig.mPackageName);
		GlobalData.mGrapeMenuControler.showTipsFirst();
		GlobalData.mGrapeMenuControler.setGameName(AppConfig.mGameName);
		
		GlobalData.mGrapeMenuControler.dealOperation(2, mInputDeviceManager.getGamepadCount());
	}
	
	/**
	 * Runs on every resume, so the menu controller and UIHandler are rebuilt for each activity;
	 * the translators receive the activity first, and the UIHandler is created last.
	 */
	public void setCurrentActivity(Activity activity) {
		mActivity = activity;
		GlobalData.mCurActivity = activity;
		mMotionEventTranslator.setCurretActivity(activity);
		mKeyEventTranslator.setCurretActivity(activity);
		initMenuController(activity);

		GlobalData.mUIHandler = new UIHandler(activity);
	}
	
	public void onActivityPause(Activity activity) {
		LogUtils.printSimpleLog(TAG, "onActivityPause() is called");
		
		// Disabling first records whether the cursor was visible, so the next resume can restore
		// it.
		disableMouseController();
		if (GlobalData.mGrapeMenuControler.getMenuStatus())
			GlobalData.mGrapeMenuControler.showGrapeMenue();
		
		// The listener is removed by its key; resume registers a fresh DeviceNotifyListener each
		// time.
		mInputDeviceManager.unregisterInputDeviceListener(DeviceNotifyListener.MAGIC_KEY);
	}
	
	public void onActivityResume(Activity activity) {
		LogUtils.printSimpleLog(TAG, "onActivityResume() is called");
		
		// Must run before enableMouseController, which uses mActivity to create the cursor view.
		setCurrentActivity(activity);
		enableMouseController();
		
		mInputDeviceManager.registerInputDeviceListener(new DeviceNotifyListener());
	}
	
	public void onActivityStart(Activity activity) {		
		StatisticsAnalysis.countlyOnStart();
		// A gamepad scan is forced on every start, not only on the first.
		mInputDeviceManager.forceScanGamepad();
	}
	
	public void onActivityStop(Activity activity) {
		StatisticsAnalysis.countlyOnStop();
	}
	
	public void enableMouseController() {
		// With the mouse turned off in AppConfig, nothing is created and mMouseController stays
		// null.
		if (!AppConfig.mMouseEnabled) {
			return;
		}
		
		// Stops a thread from a previous enable, so two enables without a pause never leave two
		// polling threads running.
		disableMouseController();
		
		mMouseController = MouseController.getInstance();
		mMouseController.initMouseView(mActivity);

		// Restores the visibility that the last disableMouseController recorded.
		if (mMouseController.isLastShowing())
			mMouseController.showMouse();
		
		mGrape2MouseThread = new Grape2MouseThread(mCurMouseData);
		mGrape2MouseThread.start();
	}
	
	public void disableMouseController() {
		// Acts only if a controller exists, so calling it twice is harmless. stopTask just clears
		// a flag, and the thread exits after finishing its current loop and 20 ms sleep.
		if (mMouseController != null) {
			if (mMouseController.isShowing()) {
				mMouseController.hideMouse();
				mMouseController.setLastShowStatus(true);
			} else {
				mMouseController.setLastShowStatus(false);
			}
			
			// Cleared before the thread stops; the thread keeps its own reference, so its last
			// loop still has a controller.
			mMouseController = null;
			
			if (mGrape2MouseThread != null && mGrape2MouseThread.isAlive()) {
				mGrape2MouseThread.stopTask();
			}
		}
	}
	
	public boolean isMouseEnabled() {
		return mMouseController != null;
	}
	
	/* 分发motion event */
	public boolean handleMotionEvent(MotionEvent event) {
		if (!mInputDeviceManager.isSupportedGamepad(event.getDeviceId())) {
			return false;
		}
		
		GamepadDevice dev = mInputDeviceManager.getDeviceContext(event.getDeviceId());
		if (dev != null) {
			mMotionEventTranslator.translate(dev, event);
		}
		
		return true;
	}
	
	/* 分发key event */
	public boolean handleKeyEvent(KeyEvent event) {
		// A device that is not a supported gamepad goes through global keys (consumed), then
		// system keys (left to the system). After that the remote-controller type decides:
		// simulate returns the translator's result, original returns false, and any other type
		// consumes the key.
		if (!mInputDeviceManager.isSupportedGamepad(event.getDeviceId())) {
			if (mKeyEventTranslator.handleGlobalKey(event)) {
				return true;
			}
			
			if (mKeyEventTranslator.isSystemKey(event)) {
				return false;
			}
			
			int type = AppConfig.mRemoteControllerType;
			if (type == AppConfig.RC_TYPE_SIMULATE_SUPPORT) {
				return mKeyEventTranslator.translateRemoteControllerEvent(event);
			} else if (type == AppConfig.RC_TYPE_ORIGINAL_SUPPORT){
				return false;
			}
			
			return true;		
		}
		
		GamepadDevice dev = mInputDeviceManager.getDeviceContext(event.getDeviceId());
		if (dev != null) {
			mKeyEventTranslator.translate(dev, event);
		}
		
		return true;
	}
	
	/**
	 * Looks up both base activity classes by name and calls forcePause on whichever one the
	 * current activity extends, checking GrapeBaseActivity first; any other activity type is left
	 * untouched.
	 */
	public static void forceActvityPause() {
		Class baseActivityClass = null;
		try {
			baseActivityClass = Class.forName("com.talsavia.ptsdk.activity.GrapeBaseActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Class baseOriginalActivityClass = null;
		try {
			baseOriginalActivityClass = Class.forName("com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		Class cls = GlobalData.mCurActivity.getClass();
		if (baseActivityClass.isAssignableFrom(cls)) {
			((GrapeBaseActivity)GlobalData.mCurActivity).forcePause();
			LogUtils.printSimpleLog(TAG, "GrapeBaseActivity force pause");
		} else if (baseOriginalActivityClass.isAssignableFrom(cls)) {
			((GrapeBaseOriginalActivity)GlobalData.mCurActivity).forcePause();
			LogUtils.printSimpleLog(TAG, "GrapeBaseOriginalActivity force pause");
		}
	}
	
	/**
	 * Mirrors forceActvityPause with the same class order, but calls forceResume.
	 */
	public static void forceActvityResume() {
		Class baseActivityClass = null;
		try {
			baseActivityClass = Class.forName("com.talsavia.ptsdk.activity.GrapeBaseActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Class baseOriginalActivityClass = null;
		try {
			baseOriginalActivityClass = Class.forName("com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		Class cls = GlobalData.mCurActivity.getClass();
		if (baseActivityClass.isAssignableFrom(cls)) {
			((GrapeBaseActivity)GlobalData.mCurActivity).forceResume();
			LogUtils.printSimpleLog(TAG, "GrapeBaseActivity force resume");
		} else if (baseOriginalActivityClass.isAssignableFrom(cls)) {
			((GrapeBaseOriginalActivity)GlobalData.mCurActivity).forceResume();
			LogUtils.printSimpleLog(TAG, "GrapeBaseOriginalActivity force resume");
		}
	}
	
	
	/**
	 * Polls the shared MouseData every 20 ms, moving and showing the cursor while there is an
	 * offset, and hiding it after a stretch with no movement.
	 */
	public class Grape2MouseThread extends Thread {
		
		private static final String TAG = "Grape2MouseThread";
		
		private MouseData mMouseData;
		// The thread's own reference: disableMouseController nulls the outer field while this
		// thread may still be in its last loop.
		private MouseController mMouseController = GrapeManager.this.mMouseController;
		/**
		 * Cleared only by stopTask; the loop checks it once per 20 ms pass.
		 */
		private boolean mRunning;	
		private EventMapper mEventMapper = EventMapper.getInstance();
		/**
		 * Approximate milliseconds with no movement, counted as 20 per idle pass and reset to 0 on
		 * movement.
		 */
		private int mDeadTime;
		
		public Grape2MouseThread(MouseData data) {
			mMouseData = data;
			mRunning = true;
		}

		@Override
		public void run() {
			LogUtils.printSimpleLog(TAG, "Grape2MouseThread started");
			
			while (mRunning) {
				// The cursor only moves when an offset is non-zero and the right stick config mode
				// is 1; in any other mode, even a non-zero offset counts as idle time.
				if ((mMouseData.mXOffset != 0 || mMouseData.mYOffset != 0) 
						&& mEventMapper.getRightStickConfigMode() == 1) {
					mMouseController.postUpdateMouse(mMouseData.mXOffset, mMouseData.mYOffset);
					mMouseController.postShowMouse();
					mDeadTime = 0;
				} else {
					mDeadTime += 20;
					
					// Wrapping back to 4100, which is still above the 4000 hide threshold, keeps
					// the counter from overflowing while the cursor stays hidden.
					if (mDeadTime > 100000) {
						mDeadTime = 4100;
					}
					
					// 一段时间无移动后隐藏鼠标
					if (mDeadTime > 4000) {
						// Posted on every idle pass once idle time passes 4000 ms, for example
						// from the 201st idle pass, at 4020 ms.
						mMouseController.postHideMouse();
					}
				}
				
				try {
					// The sleep sets the polling rate. An interrupt is only logged and the loop
					// continues, so only stopTask ends the thread.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			LogUtils.printSimpleLog(TAG, "Grape2MouseThread stopped");
		}

		public void stopTask() {
			mRunning = false;
		}
	}
}
