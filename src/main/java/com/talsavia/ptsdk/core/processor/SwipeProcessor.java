/*
 * Turns one mapped key press into a straight-line swipe. On a key-down it builds touch-down events
 * at the source point, then a run of move events stepping toward the destination, then touch-up
 * events at the destination, and wraps them all as one swipe event. The mapping array and original
 * event come from fields inherited from BaseEventProcessor and must be set before doProcess runs.
 * Key-up and every other action return null.
 */
package com.talsavia.ptsdk.core.processor;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.InputEventBuilder;
import com.talsavia.ptsdk.core.common.GrapeInputEvent;

import java.util.ArrayList;

public class SwipeProcessor extends BaseEventProcessor {
	public static final String TAG = "SwipeProcessor";

	/**
	 * Clamping the speed byte to 0..100 keeps speedIncrement below between 5 and 105.
	 */
	private static final int MAX_SPEED_LEVEL = 100;

	public static final int PARAM_BYTE_SRC_X = 2;
	public static final int PARAM_BYTE_SRC_Y = 3;
	public static final int PARAM_BYTE_DST_X = 4;
	public static final int PARAM_BYTE_DST_Y = 5;
	public static final int PARAM_BYTE_SPEED = 6;
	private static SwipeProcessor mInstance;

	/**
	 * This list is reused across calls and cleared at each key-down, so only the newly built swipe
	 * is copied out by toArray.
	 */
	private ArrayList<MotionEvent> mMotionEvents = new ArrayList<MotionEvent>();

	private SwipeProcessor() {
	}

	public static SwipeProcessor getInstance() {
		if (mInstance == null) {
			mInstance = new SwipeProcessor();
		}
		return mInstance;
	}

	@Override
	public GrapeInputEvent doProcess() {
		if (mOriginalEvent.mAction == KeyEvent.ACTION_DOWN) {

			int x1 = mMapping[PARAM_BYTE_SRC_X];
			int y1 = mMapping[PARAM_BYTE_SRC_Y];
			int x2 = mMapping[PARAM_BYTE_DST_X];
			int y2 = mMapping[PARAM_BYTE_DST_Y];
			int speedBase = mMapping[PARAM_BYTE_SPEED];

			if (speedBase > MAX_SPEED_LEVEL) {
				speedBase = MAX_SPEED_LEVEL;
			} else if (speedBase < 0) {
				speedBase = 0;
			}
			// Higher speed means fewer intermediate move steps
			int speedIncrement = 105 - speedBase;
			// Integer division truncates toward zero. Example: from x1=100 to x2=600 at speed 100,
			// speedIncrement is 5 and offsetX is 100.
			int offsetX = ((x2 - x1) / speedIncrement);
			int offsetY = ((y2 - y1) / speedIncrement);
			int i = 0;
			mMotionEvents.clear();
			MotionEvent eventsDown[] = InputEventBuilder
					.createMutilTouchEvent(mMapping[0], x1, y1,
							MotionEvent.ACTION_DOWN);

			for (MotionEvent e : eventsDown) {
				mMotionEvents.add(e);
			}

			MotionEvent activeEvents[] = null;
			// The pre-increment makes i run from 1 to speedIncrement-1. In the example that gives
			// moves at x=200, 300, 400 and 500, and the up events are then placed exactly at
			// x2=600.
			while (++i != speedIncrement) {
				int x = x1 + (offsetX * i);
				int y = y1 + (offsetY * i);
				activeEvents = InputEventBuilder.createMutilTouchEvent(
						mMapping[0], x, y,
						MotionEvent.ACTION_MOVE);

				for (MotionEvent e : activeEvents) {
					mMotionEvents.add(e);
				}
			}

			MotionEvent eventsUp[] = InputEventBuilder.createMutilTouchEvent(
					mMapping[0], x2, y2,
					MotionEvent.ACTION_UP);

			for (MotionEvent e : eventsUp) {
				mMotionEvents.add(e);
			}

			return new GrapeInputEvent(GrapeInputEvent.EVENT_TYPE_TOUCH_SWIPE,
					mMotionEvents.toArray(new MotionEvent[mMotionEvents.size()]), null);
		}
		return null;
	}

}
