/*
 * Delivers translated events in one of two ways: into the current activity's dispatch methods when
 * the app type is APP_TYPE_NORMAL, or through GlobalData's InputEventInjector otherwise.
 * redispatchEvent switches on the event type, so key, touch, multi-touch, swipe and generic motion
 * events each take their own path. Key events are diverted toward the menu while it is showing. In
 * normal mode, setCurretActivity must be called before any event is redispatched.
 */
package com.talsavia.ptsdk.core.translator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.AppConfig;
import com.talsavia.ptsdk.core.EventMapper;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.common.GrapeInputEvent;
import com.talsavia.ptsdk.core.device.InputDeviceManager;
import com.talsavia.ptsdk.utils.LogUtils;

public class BaseEventTranslator {
	public static final String TAG = "BaseEventTranslator";

	protected InputDeviceManager mInputDeviceManager;
	protected Activity mActivity;

	/**
	 * Installs the injector singleton into GlobalData only for APP_TYPE_MOUSE_INVALID. For other
	 * non-normal types, the injector paths use whatever GlobalData already holds.
	 */
	public BaseEventTranslator() {
		mInputDeviceManager = InputDeviceManager.getInstance();
		if (AppConfig.mAppType == AppConfig.APP_TYPE_MOUSE_INVALID) {
			GlobalData.mInputEventInjector = InputEventInjector.getInstance();
		}
	}

	public void setCurretActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns false only for a null event or a multi-touch event whose array is null. Every other
	 * type, including unknown ones, counts as handled.
	 */
	@SuppressLint("NewApi")
	public boolean redispatchEvent(GrapeInputEvent translatedEvent) {
		boolean handled = false;
		if (translatedEvent != null) {
			LogUtils.printSimpleLog(TAG, "RedispatchEvent: EventType="
					+ translatedEvent.mType);
			switch (translatedEvent.mType) {
			case GrapeInputEvent.EVENT_TYPE_KEY:
				boolean isMenuShowing = GlobalData.mGrapeMenuControler.getMenuStatus();
				// While the menu is showing, only the four D-pad directions, back, center and
				// enter go to the menu. Any other key is dropped yet still reported as handled.
				if (isMenuShowing) {
					switch (translatedEvent.mKeyEvent.getKeyCode()) {
						case KeyEvent.KEYCODE_DPAD_UP:
						case KeyEvent.KEYCODE_DPAD_DOWN:
						case KeyEvent.KEYCODE_DPAD_LEFT:
						case KeyEvent.KEYCODE_DPAD_RIGHT:
						case KeyEvent.KEYCODE_BACK:
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							sendKeyEventToMenuView(translatedEvent.mKeyEvent);
							try {
								// Waits 100 ms on the calling thread so the menu can react before
								// its status is read again. If the key closed the menu, the mapper
								// is set back to mapping mode 1.
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
							if (!GlobalData.mGrapeMenuControler.getMenuStatus()) {
								EventMapper.getInstance().setMappingMode(1);
							}
							break;
						default:
							break;
					}
				} else {
					if (AppConfig.mAppType == AppConfig.APP_TYPE_NORMAL) {
						mActivity.dispatchKeyEvent(translatedEvent.mKeyEvent);
					} else {
						GlobalData.mInputEventInjector.injectKeyEvent(translatedEvent.mKeyEvent);
					}
				}
				handled = true;
				break;
			case GrapeInputEvent.EVENT_TYPE_TOUCH:
				if (AppConfig.mAppType == AppConfig.APP_TYPE_NORMAL) {
					mActivity.dispatchTouchEvent(translatedEvent.mMotionEvent);
				} else {
					GlobalData.mInputEventInjector
							.injectTouchEvent(translatedEvent.mMotionEvent);
				}
				handled = true;
				break;
			case GrapeInputEvent.EVENT_TYPE_TOUCH_MULTI:
				// A multi-touch event counts as handled only when its event array is non-null.
				if (translatedEvent.mMotionEvents != null) {
					for (MotionEvent event : translatedEvent.mMotionEvents) {
						if (AppConfig.mAppType == AppConfig.APP_TYPE_NORMAL) {
							mActivity.dispatchTouchEvent(event);
						} else {
							GlobalData.mInputEventInjector.injectTouchEvent(event);
						}
					}
					handled = true;
				}
				break;
			case GrapeInputEvent.EVENT_TYPE_TOUCH_SWIPE:
				for (MotionEvent event : translatedEvent.mMotionEvents) {
					if (AppConfig.mAppType == AppConfig.APP_TYPE_NORMAL) {
						mActivity.dispatchTouchEvent(event);
					} else {
						GlobalData.mInputEventInjector.injectTouchEvent(event);
					}
					// Short pause between swipe steps
					try {
						// Each event pauses the calling thread 5 ms, so the total delay grows with
						// the swipe's event count. The lowest speed value yields the most steps
						// and so the longest delay.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handled = true;
				break;
			case GrapeInputEvent.EVENT_TYPE_MOTION:
				LogUtils.printSimpleLog("redispatchEvent------>", "source="
						+ translatedEvent.mMotionEvent.getSource() + ", devid="
						+ translatedEvent.mMotionEvent.getDeviceId());
				if (AppConfig.mAppType == AppConfig.APP_TYPE_NORMAL) {
					LogUtils.printSimpleLog(TAG,
							"redispatch-----> MotionEvent.deviceId:"
									+ translatedEvent.mMotionEvent.getDeviceId());
					mActivity.dispatchGenericMotionEvent(translatedEvent.mMotionEvent);
				} else {
					GlobalData.mInputEventInjector.injectGenericMotionEvent(translatedEvent.mMotionEvent);
				}
				handled = true;
				break;
			default:
				handled = true;
				break;
			}
		}
		return handled;
	}

	/**
	 * Redispatches each non-null element in order and ignores their individual results. It returns
	 * true whenever the array itself is non-null, even if it is empty.
	 */
	public boolean redispatchEvent(GrapeInputEvent[] translatedEvent) {
		boolean handled = false;
		if (translatedEvent != null) {
			for (GrapeInputEvent event : translatedEvent) {
				if (event != null) {
					redispatchEvent(event);
				}
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Only logs the key code and action; nothing is delivered to a menu view here.
	 */
	public void sendKeyEventToMenuView(KeyEvent keyEvent) {
		LogUtils.printSimpleLog(TAG, "sendKeyEventToMenuView: " + keyEvent.getKeyCode() + ", " + keyEvent.getAction());
	}
}
