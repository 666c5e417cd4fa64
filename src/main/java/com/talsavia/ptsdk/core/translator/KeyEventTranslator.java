/*
 * Turns physical key presses into mapped output. A gamepad or remote key is resolved to a
 * GrapeCode, and its MappingConfig supplies a processor and parameter bytes. The processor then
 * builds a GrapeInputEvent, which the inherited redispatchEvent delivers. handleGlobalKey and
 * isSystemKey classify menu and volume keys apart from this translation.
 */
package com.talsavia.ptsdk.core.translator;

import android.view.KeyEvent;

import com.talsavia.ptsdk.core.EventMapper;
import com.talsavia.ptsdk.core.MappingConfig;
import com.talsavia.ptsdk.core.common.GrapeCode;
import com.talsavia.ptsdk.core.common.GrapeInputEvent;
import com.talsavia.ptsdk.core.common.GrapeOriginalEvent;
import com.talsavia.ptsdk.core.device.GamepadDevice;
import com.talsavia.ptsdk.core.processor.FunctionProcessor;
import com.talsavia.ptsdk.utils.LogUtils;

public class KeyEventTranslator extends BaseEventTranslator {
	private static final String TAG = "KeyEventTranslator";
	private EventMapper mEventMapper;

	public KeyEventTranslator() {
		mEventMapper = EventMapper.getInstance();
	}

	public boolean translate(GamepadDevice dev, KeyEvent event) {
		LogUtils.printSimpleLog(TAG,
				"Start to translate key event: " + event.getKeyCode()
						+ ", event=" + event.getAction());
		// A result of -1 means no GrapeCode was found for this key, and the event is then consumed
		// with no output.
		int translatedKey = mInputDeviceManager.mapKeySmartly(event);

		if (translatedKey != -1) {
			MappingConfig config = mEventMapper
					.getMappingConfig(translatedKey);
			if (config != null) {
				// Both fields must be set before doProcess, because processors such as
				// TouchProcessor and SwipeProcessor are shared singletons that read them. Setting
				// them on every call keeps one mapping's bytes from carrying over into the next.
				config.mBaseEventProcessor.mMapping = config.mMappingParams;
				config.mBaseEventProcessor.mOriginalEvent = GrapeOriginalEvent
						.createOriginalKeyEvent(translatedKey, event
								.getAction(), event.getEventTime());
				GrapeInputEvent translatedEvent = config.mBaseEventProcessor
						.doProcess();
				redispatchEvent(translatedEvent);
			}
		}
		// Always returns true, whether or not a mapping existed.
		return true;
	}

	public boolean translateRemoteControllerEvent(KeyEvent event) {
		LogUtils.printSimpleLog(TAG,
				"Start to translate RemoteController key event: " + event.getKeyCode()
						+ ", event=" + event.getAction());
		// Back and escape translate to the gamepad's BACK, and every other remote key to its A.
		int translatedKey = (event.getKeyCode() == KeyEvent.KEYCODE_BACK || 
				event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)
				? GrapeCode.GPCODE_KEY_BACK
				: GrapeCode.GPCODE_KEY_A;
		MappingConfig config = mEventMapper.getMappingConfig(translatedKey);
		if (config != null) {
			config.mBaseEventProcessor.mMapping = config.mMappingParams;
			config.mBaseEventProcessor.mOriginalEvent = GrapeOriginalEvent
					.createOriginalKeyEvent(translatedKey, event
							.getAction(), event.getEventTime());
			GrapeInputEvent translatedEvent = config.mBaseEventProcessor
					.doProcess();
			redispatchEvent(translatedEvent);
		}

		return true;
	}
	public boolean handleGlobalKey(KeyEvent event) {
		boolean bHandled = false;
		// Both the down and the up of MENU are consumed, but only the down calls
		// showMenuShortPublic, so one press triggers it once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				FunctionProcessor.getInstance().showMenuShortPublic(KeyEvent.ACTION_DOWN);
			}
			bHandled = true;
		}
		return bHandled;
	}
	
	public boolean isSystemKey(KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
				event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE ||
				event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP;
		
	}
}
