/*
 * Maps a key event to touch events at one fixed screen point taken from mapping bytes 2 and 3. It
 * reuses the key's action as the touch action, so a held key becomes a held touch.
 */
package com.talsavia.ptsdk.core.processor;

import android.view.MotionEvent;

import com.talsavia.ptsdk.core.InputEventBuilder;
import com.talsavia.ptsdk.core.common.GrapeInputEvent;
import com.talsavia.ptsdk.utils.LogUtils;

public class TouchProcessor extends BaseEventProcessor {
	public static final String TAG = "TouchProcessor";

	private static final int PARAM_BYTE_X = 2;
	private static final int PARAM_BYTE_Y = 3;
	private static TouchProcessor mInstance;

	private TouchProcessor() {
	}

	/**
	 * Lazily creates the shared instance on first call, so every caller works through the same
	 * mMapping and mOriginalEvent fields.
	 */
	public static TouchProcessor getInstance() {
		if (mInstance == null) {
			mInstance = new TouchProcessor();
		}
		return mInstance;
	}

	@Override
	public GrapeInputEvent doProcess() {
		LogUtils.printSimpleLog(TAG, "Process Touch"
				+ ", scrGPCode=" + mMapping[0] + ", dstGPCode=" + mMapping[1]
				+ ", x=" + mMapping[PARAM_BYTE_X] + ", y=" + mMapping[PARAM_BYTE_Y]);

		int action = mOriginalEvent.mAction;

		MotionEvent[] events = InputEventBuilder.createMutilTouchEvent(
				mMapping[0],
				mMapping[PARAM_BYTE_X],
				mMapping[PARAM_BYTE_Y],
				action);

		return new GrapeInputEvent(GrapeInputEvent.EVENT_TYPE_TOUCH_MULTI,
				events, null);
	}
}
