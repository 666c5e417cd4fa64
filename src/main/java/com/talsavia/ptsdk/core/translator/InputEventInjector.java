/*
 * Moves input injection onto a dedicated HandlerThread running at urgent-audio priority. The
 * public inject methods wrap each event in a Message tagged by kind, and InjectHandler replays
 * them in posting order through the shared Instrumentation's synchronous send calls.
 * Instrumentation's sync sends refuse to run on the main application thread, so callers post
 * rather than send directly. A failed send is caught and logged as a warning, so the queue keeps
 * running.
 */
package com.talsavia.ptsdk.core.translator;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.utils.LogUtils;

public class InputEventInjector {
	private static final String TAG = "InputEventInjector";
	private static Instrumentation mInstrumentation = new Instrumentation();
	private HandlerThread mInjectHandlerThread;
	private InjectHandler mInjectHandler;
	public static final int MSG_TOUCH_EVENT = 1;
	public static final int MSG_GENERIC_EVENT = 2;
	public static final int MSG_KEY_EVENT = 3;
	private static InputEventInjector mInstance;

	/**
	 * Each construction starts another thread. getInstance creates one instance lazily and keeps
	 * it, so its callers share a single ordered queue.
	 */
	public InputEventInjector() {
		mInjectHandlerThread = new HandlerThread(
				"InjectEvent",
				Process.THREAD_PRIORITY_URGENT_AUDIO);
		mInjectHandlerThread.start();
		mInjectHandler = new InjectHandler(mInjectHandlerThread.getLooper());
	}

	public static InputEventInjector getInstance() {
		if (mInstance == null) {
			mInstance = new InputEventInjector();
		}
		return mInstance;
	}

	/**
	 * Returns at once; the event is injected later on the InjectEvent thread.
	 */
	public void injectTouchEvent(MotionEvent event) {
		Message msg = Message.obtain();
		msg.what = MSG_TOUCH_EVENT;
		msg.obj = event;
		mInjectHandler.sendMessage(msg);
	}

	public void injectKeyEvent(KeyEvent event) {
		Message msg = Message.obtain();
		msg.what = MSG_KEY_EVENT;
		msg.obj = event;
		mInjectHandler.sendMessage(msg);
	}

	public void injectGenericMotionEvent(MotionEvent event) {
		LogUtils.printSimpleLog("injectGenericMotionEvent------>", "source="
				+ event.getSource() + ", devid=" + event.getDeviceId());
		Message msg = Message.obtain();
		msg.what = MSG_GENERIC_EVENT;
		msg.obj = event;
		mInjectHandler.sendMessage(msg);
	}

	private class InjectHandler extends Handler {
		public InjectHandler() {

		}

		public InjectHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			LogUtils.printErrorLog(TAG, "Instrumentation, msg.what=" + msgWhat);
			switch (msgWhat) {
			case MSG_TOUCH_EVENT:
				try {
					mInstrumentation.sendPointerSync((MotionEvent) msg.obj);
				} catch (Exception e) {
					LogUtils.printWarningLog(TAG, "Inject Touch Event Failed!!!");
				}
				break;
			case MSG_GENERIC_EVENT:
				try {
					LogUtils.printErrorLog("MSG_GENERIC_EVENT_A", "!!! src="
							+ ((MotionEvent) msg.obj).getSource() + ", devid="
							+ ((MotionEvent) msg.obj).getDeviceId());
					// Generic motion events go through Instrumentation's trackball path rather
					// than the pointer path used for touches.
					mInstrumentation
							.sendTrackballEventSync((MotionEvent) msg.obj);
					LogUtils.printErrorLog("MSG_GENERIC_EVENT_B", "!!! src="
							+ ((MotionEvent) msg.obj).getSource() + ", devid="
							+ ((MotionEvent) msg.obj).getDeviceId());
				} catch (Exception e) {
					LogUtils.printWarningLog(TAG,
							"Inject Generic Event Failed!!!");
				}
				break;
			case MSG_KEY_EVENT:
				try {
					mInstrumentation.sendKeySync((KeyEvent) msg.obj);
				} catch (Exception e) {
					LogUtils.printWarningLog(TAG, "Inject Key Event Failed!!!");
				}
				break;
			default:
				break;
			}
			LogUtils.printErrorLog(TAG, "Instrumentation events sync! src="
					+ ((InputEvent) msg.obj).getSource() + ", devid="
					+ ((InputEvent) msg.obj).getDeviceId());
		}
	}

	/**
	 * Bypasses the queue and sends on the caller's thread with a new Instrumentation, so it must
	 * not be called from the main application thread.
	 */
	public static void directInjectMotionEvent(MotionEvent event) {
		Instrumentation instrument = new Instrumentation();
		instrument.sendPointerSync(event);
	}
}
