/*
 * Turns gamepad motion events into mapped input events. Each call to translate first has the inner
 * analyzer read the stick, trigger and hat axes and report which axis groups moved. It then lets
 * handleDpadAxises turn hat movement (and left-stick movement, when the left stick has no mapping)
 * into dpad key presses. Finally it sends left- and right-stick values to the processor of each
 * remaining group's mapping config. Trigger crossings are reported as key-style down/up events
 * while the analyzer runs, so they are dispatched before any stick or dpad events from the same
 * motion event. The analyzer's last values and trigger states, and mDpadStat, persist across
 * calls, so one instance must see a device's events in arrival order.
 */
package com.talsavia.ptsdk.core.translator;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.EventMapper;
import com.talsavia.ptsdk.core.MappingConfig;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.common.GrapeCode;
import com.talsavia.ptsdk.core.common.GrapeInputEvent;
import com.talsavia.ptsdk.core.common.GrapeOriginalEvent;
import com.talsavia.ptsdk.core.common.MouseData;
import com.talsavia.ptsdk.core.device.GamepadDevice;
import com.talsavia.ptsdk.core.processor.BaseEventProcessor;
import com.talsavia.ptsdk.core.processor.MouseProcessor;
import com.talsavia.ptsdk.utils.LogUtils;

public class MotionEventTranslator extends BaseEventTranslator {
	private static final String TAG = "MotionEventTranslator";

	private static float TRIGGER_DOWN_EDGE_SYM = 0.2f;
	private static float TRIGGER_UP_EDGE_SYM = -0.5f;

	/**
	 * Dpad hysteresis: a direction is pressed when its axis passes EDGE_UP (0.5) and released only
	 * once the axis is back inside ±EDGE_DOWN (0.25); values in between change nothing.
	 */
	public static final float AXIS_VALUE_EDGE_DOWN = 0.25f;
	public static final float AXIS_VALUE_EDGE_UP = 0.50f;

	/**
	 * Shared singletons: mapping lookups and mouse state are common to every translator instance.
	 */
	private EventMapper mEventMapper = EventMapper.getInstance();
	private MouseProcessor mMouseProcessor = MouseProcessor.getInstance();


	/**
	 * Holds the axis snapshot that translate and handleDpadAxises read right after each
	 * getChangedAxis call, so those reads always see the current event's values.
	 */
	private MotionEventAnalyzer mMotionEventAnalyzer = new MotionEventAnalyzer();
	// Pressed dpad directions: 1 up, 2 down, 4 left, 8 right
	private int mDpadStat;
	private int mLTriggerStat = KeyEvent.ACTION_UP;
	private int mRTriggerStat = KeyEvent.ACTION_UP;

	/**
	 * Forwards to the shared MouseProcessor singleton, so the data applies to all users of that
	 * processor.
	 */
	public void setMouseData(MouseData mMouseData) {
		mMouseProcessor.setMouseData(mMouseData);
	}

	@SuppressLint("NewApi")
	public boolean translate(GamepadDevice device, MotionEvent motionEvent) {
		LogUtils.printSimpleLog(TAG, "Start to translate motion event");
		// Also dispatches any trigger press or release as a side effect. A null result means no
		// stick or hat group moved past the change threshold, and nothing else is sent.
		int[] changedAxis = mMotionEventAnalyzer.getChangedAxis(motionEvent);

		if (changedAxis != null) {
			// Must run before the loop: it overwrites consumed entries with -1, so a hat or left
			// stick used as a dpad is skipped below and not also sent as an axis.
			handleDpadAxises(changedAxis, motionEvent);
			float axisX = 0;
			float axisY = 0;
			for (int i=0; i < changedAxis.length; i++) {
				if (changedAxis[i] != -1) {
					// Groups with no mapping config are dropped silently.
					MappingConfig mappingConfig = mEventMapper
							.getMappingConfig(changedAxis[i]);
					if (mappingConfig != null) {
						switch (changedAxis[i]) {
						case GrapeCode.GPCODE_AXIS_XY:
							axisX = mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_X];
							axisY = mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_Y];
							break;
						case GrapeCode.GPCODE_AXIS_ZR:
							// With the device's mouse-reverse bit set, both right-stick values are
							// negated, e.g. Z 0.4 and RZ -0.2 become axisX -0.4 and axisY 0.2.
							if((device.mConfigFlag & (1 << GamepadDevice.CFG_FLAG_MOUSE_REVERSE_SHIFT)) != 0) {
								axisX = -mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_Z];
								axisY = -mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_RZ];
							} else {
								axisX = mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_Z];
								axisY = mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_RZ];
							}
							break;
						case GrapeCode.GPCODE_AXIS_RXY:
							break;
						// Other codes, including the hat entry when it was not consumed as a dpad,
						// get no processing here.
						default:
							continue;
						}
						
						// The processor is taken from the config and given its mapping parameters
						// and this event's action, down time and axis pair as fields. These must
						// be assigned before doProcess is invoked.
						BaseEventProcessor baseEventProcessor = mappingConfig.mBaseEventProcessor;
						baseEventProcessor.mMapping = mappingConfig.mMappingParams;
						
						baseEventProcessor.mOriginalEvent = GrapeOriginalEvent.createOriginalMotionEvent(motionEvent.getAction(), motionEvent.getDownTime(), axisX, axisY);

						GrapeInputEvent grapeInputEvent = baseEventProcessor
								.doProcess();
						redispatchEvent(grapeInputEvent);
					}
				}
			}
		}
		// Returns true for every event, whether or not anything was dispatched.
		return true;
	}

	/**
	 * Hysteresis per trigger: it goes down when the value exceeds 0.2 while up, and up when it
	 * falls below -0.5 while down. Only a state change produces a report.
	 */
	private void handleTrigger(float leftTrigger, float rightTrigger) {
		boolean triggerChanged = false;

		if (leftTrigger > TRIGGER_DOWN_EDGE_SYM
				&& mLTriggerStat == KeyEvent.ACTION_UP) {
			mLTriggerStat = KeyEvent.ACTION_DOWN;
			triggerChanged = true;
		} else if (leftTrigger < TRIGGER_UP_EDGE_SYM
				&& mLTriggerStat == KeyEvent.ACTION_DOWN) {
			mLTriggerStat = KeyEvent.ACTION_UP;
			triggerChanged = true;
		}

		if (triggerChanged) {
			reportTrigger(
					GrapeCode.GPCODE_AXIS_LTRIGGER, mLTriggerStat);
		}

		triggerChanged = false;
		if (rightTrigger > TRIGGER_DOWN_EDGE_SYM
				&& mRTriggerStat == KeyEvent.ACTION_UP) {
			mRTriggerStat = KeyEvent.ACTION_DOWN;
			triggerChanged = true;
		} else if (rightTrigger < TRIGGER_UP_EDGE_SYM
				&& mRTriggerStat == KeyEvent.ACTION_DOWN) {
			mRTriggerStat = KeyEvent.ACTION_UP;
			triggerChanged = true;
		}

		if (triggerChanged) {
			reportTrigger(
					GrapeCode.GPCODE_AXIS_RTRIGGER, mRTriggerStat);
		}
	}

	@SuppressLint("NewApi")
	private void handleDpadAxises(int[] changedAxis, MotionEvent motionEvent) {
		// When the mapper defines no dpad, nothing is consumed and hat entries fall to the default
		// branch of translate.
		if (mEventMapper.hasDefineDpad()) {
			for (int i=0; i<changedAxis.length; i++) {
				float axisX = 0, axisY = 0;
				if (changedAxis[i] == GrapeCode.GPCODE_AXIS_HATXY) {
					axisX = mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_HATX];
					axisY = mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_HATY];

				} else if (changedAxis[i] == GrapeCode.GPCODE_AXIS_XY
						&& (!mEventMapper.mHasAxisXYMapping)) {
					axisX = mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_X];
					axisY = mMotionEventAnalyzer.mAxisValues[MotionEventAnalyzer.INDEX_AXIS_Y];
				} else {
					continue;
				}
				
				
				// Left and right exclude each other: pressing one releases the other first.
				// Example: from no bits, axisX -0.6 sets 4 and sends LEFT down; -0.3 does nothing;
				// 0.1 sends LEFT up and clears both bits.
				if (axisX < -AXIS_VALUE_EDGE_UP && (mDpadStat & 4) == 0) {
					mDpadStat |= 4;
					if ((mDpadStat & 8) != 0) {
						reportRawKey(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
						mDpadStat &= ~8;
					}
					reportRawKey(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
				} else if (axisX > AXIS_VALUE_EDGE_UP
						&& (mDpadStat & 8) == 0) {
					mDpadStat |= 8;
					if ((mDpadStat & 4) != 0) {
						reportRawKey(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
						mDpadStat &= ~4;
					}
					reportRawKey(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
				} else if (axisX > -AXIS_VALUE_EDGE_DOWN && axisX < AXIS_VALUE_EDGE_DOWN) {
					// Left/Right center
					if ((mDpadStat & 4) != 0) {
						reportRawKey(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
					} else if ((mDpadStat & 8) != 0) {
						reportRawKey(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
					}
					// Release both left and right button!
					mDpadStat &= ~(4 | 8);
				}
				
				// Positive Y maps to DOWN and negative Y to UP, with the same press and release
				// thresholds and mutual release as the horizontal axis.
				if (axisY > AXIS_VALUE_EDGE_UP && (mDpadStat & 2) == 0) {
					mDpadStat |= 2;
					if ((mDpadStat & 1) != 0) {
						reportRawKey(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
						mDpadStat &= ~1;
					}
					reportRawKey(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
				} else if (axisY < -AXIS_VALUE_EDGE_UP
						&& (mDpadStat & 1) == 0) {
					mDpadStat |= 1;
					if ((mDpadStat & 2) != 0) {
						reportRawKey(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
						mDpadStat &= ~2;
					}
					reportRawKey(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
				} else if (axisY > -AXIS_VALUE_EDGE_DOWN && axisY < AXIS_VALUE_EDGE_DOWN) {
					if ((mDpadStat & 1) != 0) {
						reportRawKey(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
					} else if ((mDpadStat & 2) != 0) {
						reportRawKey(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
					}
					mDpadStat &= ~(1
							| 2);
				}
				// For the DPad axes no more event processing
				changedAxis[i] = -1;	
			}
		}
	}

	/**
	 * Null results, such as when the menu is shown or the key has no mapping, are not dispatched.
	 */
	private void reportRawKey(int keycode, int action) {
		GrapeInputEvent grapeInputEvent = procKeyWithRawData(
				keycode, action);
		if (grapeInputEvent != null) {
			redispatchEvent(grapeInputEvent);
		}
	}

	/**
	 * The GrapeCode trigger constant doubles as a key code, both for the original event and for
	 * the mapping lookup. Unlike procKeyWithRawData, this path does not consult the menu status.
	 */
	private void reportTrigger(int fakeKeycode, int action) {
		GrapeInputEvent grapeInputEvent = null;
		//We just support triggers as button, with original data
		GrapeOriginalEvent originalEvent = GrapeOriginalEvent.createOriginalKeyEvent(fakeKeycode, action, 0);
		MappingConfig mappingConfig = mEventMapper
				.getMappingConfig(fakeKeycode);
		if (mappingConfig != null) {
			BaseEventProcessor baseEventProcessor = mappingConfig.mBaseEventProcessor;
			baseEventProcessor.mMapping = mappingConfig.mMappingParams;
			mappingConfig.mBaseEventProcessor.mOriginalEvent = originalEvent;
			grapeInputEvent = baseEventProcessor
					.doProcess();
			redispatchEvent(grapeInputEvent);
		}
	}

	/**
	 * Returns null when the menu is shown or the key code has no mapping config.
	 */
	private GrapeInputEvent procKeyWithRawData(int rawKeyCode, int action) {
		GrapeInputEvent grapeInputEvent = null;
		// Don't process event when the Grape menu is shown
		if (!GlobalData.mGrapeMenuControler.getMenuStatus()) {
			GrapeOriginalEvent originalEvent = GrapeOriginalEvent.createOriginalKeyEvent(rawKeyCode, action, 0);
			MappingConfig mappingConfig = mEventMapper
					.getMappingConfig(rawKeyCode);
			if (mappingConfig != null) {
				BaseEventProcessor baseEventProcessor = mappingConfig.mBaseEventProcessor;
				baseEventProcessor.mMapping = mappingConfig.mMappingParams;
				
				mappingConfig.mBaseEventProcessor.mOriginalEvent = originalEvent;
				grapeInputEvent = baseEventProcessor
						.doProcess();
			}
		}
		return grapeInputEvent;
	}
	
	/**
	 * Reduces each motion event to the list of axis groups that moved enough to matter, keeping
	 * the last reported values between calls.
	 */
	private class MotionEventAnalyzer {
		public static final int INDEX_AXIS_HATX = 0;
		public static final int INDEX_AXIS_HATY = 1;
		public static final int INDEX_AXIS_X = 2;
		public static final int INDEX_AXIS_Y = 3;
		public static final int INDEX_AXIS_Z = 4;
		public static final int INDEX_AXIS_RZ = 5;
		public static final int INDEX_AXIS_LTRIGGER = 6;
		public static final int INDEX_AXIS_RTRIGGER = 7;
		public static final int INDEX_AXIS_MAX = 8;

		/**
		 * Analyzer trigger hysteresis: press above 0.70 and release below 0.40. Readings between
		 * the two keep the current state.
		 */
		private static final float TRIGGER_UP_EDGE = 0.70f;
		private static final float TRIGGER_DOWN_EDGE = 0.40f;
		/**
		 * Minimum move, per axis, before a stick or hat group counts as changed.
		 */
		private static final float MIN_CHANGED_THRESHOLD = 0.06f;
		private static final float MAX_CHANGED_THRESHOLD = 0.60f;

		private int mLastLTriggerStat = KeyEvent.ACTION_UP;
		private int mLastRTriggerStat = KeyEvent.ACTION_UP;

		private float mLastXAxisValue = 0;
		private float mLastYAxisValue = 0;
		private float mLastRXAxisValue = 0;
		private float mLastRYAxisValue = 0;
		private float mLastZAxisValue = 0;
		private float mLastRZAxisValue = 0;
		private float mLastHATXAxisValue = 0;
		private float mLastHATYAxisValue = 0;

		/**
		 * Overwritten on every getChangedAxis call and read directly by the outer class.
		 */
		public float[] mAxisValues = new float[INDEX_AXIS_MAX];

		/**
		 * Returns the changed group codes in the first slots, with the rest left at 0, which
		 * matches no case in translate.
		 */
		@SuppressLint("NewApi")
		public int[] getChangedAxis(MotionEvent event) {
			int num = 0;
			// At most three codes are written here (left stick, right stick, hat), in that order.
			int[] changedAxes = new int[5];

			// Each standard axis is first passed through mapAxisCode for the event's device, so
			// the value read comes from whatever axis that mapping returns.
			mAxisValues[INDEX_AXIS_X] = event
					.getAxisValue(mInputDeviceManager
							.mapAxisCode(event.getDeviceId(),
									MotionEvent.AXIS_X));
			mAxisValues[INDEX_AXIS_Y] = event
					.getAxisValue(mInputDeviceManager
							.mapAxisCode(event.getDeviceId(),
									MotionEvent.AXIS_Y));

			mAxisValues[INDEX_AXIS_Z] = event
					.getAxisValue(mInputDeviceManager
							.mapAxisCode(event.getDeviceId(),
									MotionEvent.AXIS_Z));

			mAxisValues[INDEX_AXIS_RZ] = event
					.getAxisValue(mInputDeviceManager
							.mapAxisCode(event.getDeviceId(),
									MotionEvent.AXIS_RZ));

			mAxisValues[INDEX_AXIS_LTRIGGER] = event
					.getAxisValue(mInputDeviceManager
							.mapAxisCode(event.getDeviceId(),
									MotionEvent.AXIS_LTRIGGER));
			mAxisValues[INDEX_AXIS_RTRIGGER] = event
					.getAxisValue(mInputDeviceManager
							.mapAxisCode(event.getDeviceId(),
									MotionEvent.AXIS_RTRIGGER));
			mAxisValues[INDEX_AXIS_HATX] = event
					.getAxisValue(mInputDeviceManager
							.mapAxisCode(event.getDeviceId(),
									MotionEvent.AXIS_HAT_X));
			mAxisValues[INDEX_AXIS_HATY] = event
					.getAxisValue(mInputDeviceManager
							.mapAxisCode(event.getDeviceId(),
									MotionEvent.AXIS_HAT_Y));

			boolean axesStatChanged = false;
			// The last value is updated only when the threshold is crossed, so slow drift
			// accumulates. Example: last X 0.10, reading 0.14 gives 0.04, not reported; a later
			// 0.17 gives 0.07, reported and stored.
			if (Math.abs(mAxisValues[INDEX_AXIS_X] - mLastXAxisValue) > MIN_CHANGED_THRESHOLD) {
				mLastXAxisValue = mAxisValues[INDEX_AXIS_X];
				axesStatChanged = true;
			}

			if (Math.abs(mAxisValues[INDEX_AXIS_Y] - mLastYAxisValue) > MIN_CHANGED_THRESHOLD) {
				mLastYAxisValue = mAxisValues[INDEX_AXIS_Y];
				axesStatChanged = true;
			}

			if (axesStatChanged) {
				changedAxes[num++] = GrapeCode.GPCODE_AXIS_XY;
			}

			axesStatChanged = false;

			if (Math.abs(mAxisValues[INDEX_AXIS_Z] - mLastZAxisValue) > MIN_CHANGED_THRESHOLD) {
				mLastZAxisValue = mAxisValues[INDEX_AXIS_Z];
				axesStatChanged = true;
			}

			if (Math.abs(mAxisValues[INDEX_AXIS_RZ] - mLastRZAxisValue) > MIN_CHANGED_THRESHOLD) {
				mLastRZAxisValue = mAxisValues[INDEX_AXIS_RZ];
				axesStatChanged = true;
			}

			if (axesStatChanged) {
				changedAxes[num++] = GrapeCode.GPCODE_AXIS_ZR;
			}

			axesStatChanged = false;

			// Example: 0.8 while up reports DOWN; 0.5 reports nothing; 0.3 while down reports UP.
			if (mAxisValues[INDEX_AXIS_LTRIGGER] > TRIGGER_UP_EDGE
					&& mLastLTriggerStat == KeyEvent.ACTION_UP) {
				mLastLTriggerStat = KeyEvent.ACTION_DOWN;
				axesStatChanged = true;
			} else if (mAxisValues[INDEX_AXIS_LTRIGGER] < TRIGGER_DOWN_EDGE
					&& mLastLTriggerStat == KeyEvent.ACTION_DOWN) {
				mLastLTriggerStat = KeyEvent.ACTION_UP;
				axesStatChanged = true;
			}

			if (axesStatChanged) {
				reportTrigger(
						GrapeCode.GPCODE_AXIS_LTRIGGER,
						mLastLTriggerStat);
			}

			axesStatChanged = false;

			if (mAxisValues[INDEX_AXIS_RTRIGGER] > TRIGGER_UP_EDGE
					&& mLastRTriggerStat == KeyEvent.ACTION_UP) {
				mLastRTriggerStat = KeyEvent.ACTION_DOWN;
				axesStatChanged = true;
			} else if (mAxisValues[INDEX_AXIS_RTRIGGER] < TRIGGER_DOWN_EDGE
					&& mLastRTriggerStat == KeyEvent.ACTION_DOWN) {
				mLastRTriggerStat = KeyEvent.ACTION_UP;
				axesStatChanged = true;
			}

			if (axesStatChanged) {
				reportTrigger(
						GrapeCode.GPCODE_AXIS_RTRIGGER,
						mLastRTriggerStat);
			}

			axesStatChanged = false;

			if (Math.abs(mAxisValues[INDEX_AXIS_HATX] - mLastHATXAxisValue) > MIN_CHANGED_THRESHOLD) {
				mLastHATXAxisValue = mAxisValues[INDEX_AXIS_HATX];
				axesStatChanged = true;
			}

			if (Math.abs(mAxisValues[INDEX_AXIS_HATY] - mLastHATYAxisValue) > MIN_CHANGED_THRESHOLD) {
				mLastHATYAxisValue = mAxisValues[INDEX_AXIS_HATY];
				axesStatChanged = true;
			}

			if (axesStatChanged) {
				changedAxes[num++] = GrapeCode.GPCODE_AXIS_HATXY;
			}

			// Null rather than an empty array tells translate that no axis group needs handling.
			if (num == 0) {
				changedAxes = null;
			}

			return changedAxes;
		}
	}

}
