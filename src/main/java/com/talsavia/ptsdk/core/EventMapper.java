/*
 * Builds a lookup from source gamepad codes to MappingConfig objects. Each config pairs a
 * processor singleton with up to MAX_CONFIG_PARAMS_COUNT short parameters read from the mapping
 * resource. getInstance loads the table on first use, and generateMappintTable can reload it and
 * recompute the axis and right-stick flags from what it read. getMappingConfig answers lookups,
 * subject to the mapping mode, and returns a fixed mouse config for the right stick when the
 * right-stick mode is 1.
 */
package com.talsavia.ptsdk.core;

import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.common.GrapeCode;
import com.talsavia.ptsdk.core.processor.BaseEventProcessor;
import com.talsavia.ptsdk.core.processor.FunctionProcessor;
import com.talsavia.ptsdk.core.processor.KeyProcessor;
import com.talsavia.ptsdk.core.processor.MouseProcessor;
import com.talsavia.ptsdk.core.processor.OriginalProcessor;
import com.talsavia.ptsdk.core.processor.StickProcessor;
import com.talsavia.ptsdk.core.processor.SwipeProcessor;
import com.talsavia.ptsdk.core.processor.TouchProcessor;
import com.talsavia.ptsdk.utils.CharacterTranslator;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * The mapping table from k.b: one line a mapping, "<processor id> <src GP code> <dst GP code>
 * [arguments]", keyed by the source GP code.
 */
public class EventMapper {
	private static final String TAG = "EventMapper";
	private static EventMapper mInstance;

	/**
	 * Keyed by the first parameter, which is the source code; a later line with the same source
	 * replaces an earlier one.
	 */
	private HashMap<Integer, MappingConfig> mMappingTable = new HashMap<Integer, MappingConfig>();
	// 1: the table is in use
	private int mMappingMode = 1;
	// 1: the right stick drives the mouse, 0: it goes through the table
	private int mRightStickConfigMode = 0;
	/**
	 * A mouse-processor config whose first two parameters are both the right-stick code, with the
	 * rest zero. It is returned when the right stick drives the mouse.
	 */
	private MappingConfig mMouseStickConfig;

	public boolean mHasAxisXYMapping = false;

	private EventMapper() {
		short[] params = new short[MappingConfig.MAX_CONFIG_PARAMS_COUNT];
		params[0] = GrapeCode.GPCODE_AXIS_ZR;
		params[1] = GrapeCode.GPCODE_AXIS_ZR;
		mMouseStickConfig = new MappingConfig(params, MouseProcessor.getInstance());
	}

	public static EventMapper getInstance() {
		if (mInstance == null) {
			mInstance = new EventMapper();
			// The table is built once, on first use, from the resource as reached through
			// GlobalData.mCurActivity at that moment.
			mInstance.generateMappintTable();
		}
		return mInstance;
	}

	public void generateMappintTable() {
		// Cleared first so that a reload keeps no old lines. A missing resource leaves the table
		// empty and both flags off.
		mMappingTable.clear();
		BufferedReader br = ResourceUtils.getResourceReader(GlobalData.mCurActivity, GlobalData.ReourceFile.MAPPING);
		if (br != null) {
			try {
				String line;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.charAt(0) == '#')
						continue;

					String[] segm = CharacterTranslator.splitStringWithBlank(line);
					// Integer.decode accepts decimal, 0x or # hex and leading-0 octal, so the
					// processor id may be written in any of these forms.
					BaseEventProcessor processor = getProcessor(Integer.decode(segm[0]));
					if (processor == null) {
						LogUtils.printWarningLog(TAG, "Unknown processor: " + line);
						continue;
					}
					short[] params = new short[MappingConfig.MAX_CONFIG_PARAMS_COUNT];
					// Words after the id fill params from index 0; words past the array length are
					// ignored and unfilled slots stay 0. Example: "<id> 0x10 0x20 5" gives {0x10,
					// 0x20, 5, 0, ...}, stored under key 0x10.
					for (int i = 1; i < segm.length && i <= params.length; i++) {
						params[i - 1] = Short.decode(segm[i]);
					}
					mMappingTable.put((int) params[0], new MappingConfig(params, processor));
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		mHasAxisXYMapping = mMappingTable.containsKey(GrapeCode.GPCODE_AXIS_XY);
		MappingConfig rightStick = mMappingTable.get(GrapeCode.GPCODE_AXIS_ZR);
		// Mode 1 applies only when the table's right-stick entry uses the mouse processor; this
		// overwrites any choice made through changeRightStickConfig.
		mRightStickConfigMode = (rightStick != null && rightStick.mBaseEventProcessor == MouseProcessor.getInstance()) ? 1 : 0;
		LogUtils.printSimpleLog(TAG, "Mapping count: " + mMappingTable.size() + ", right stick mode: " + mRightStickConfigMode);
	}

	private BaseEventProcessor getProcessor(int id) {
		switch (id) {
		case GrapeCode.PROCESSOR_ID_MOUSE:
			return MouseProcessor.getInstance();
		case GrapeCode.PROCESSOR_ID_KEY:
			return KeyProcessor.getInstance();
		case GrapeCode.PROCESSOR_ID_TOUCH:
			return TouchProcessor.getInstance();
		case GrapeCode.PROCESSOR_ID_STICK:
			return StickProcessor.getInstance();
		case GrapeCode.PROCESSOR_ID_SWIPE:
			return SwipeProcessor.getInstance();
		case GrapeCode.PROCESSOR_ID_FUNCTION:
			return FunctionProcessor.getInstance();
		case GrapeCode.PROCESSOR_ID_ORIGINAL:
			return OriginalProcessor.getInstance();
		default:
			return null;
		}
	}

	/**
	 * Null unless the mapping mode is 1. In right-stick mode 1 the right stick always goes to the
	 * mouse.
	 */
	public MappingConfig getMappingConfig(int code) {
		// Any mode other than 1 turns off every mapping, including the mouse stick.
		if (mMappingMode != 1) {
			return null;
		}
		if (code == GrapeCode.GPCODE_AXIS_ZR && mRightStickConfigMode == 1) {
			return mMouseStickConfig;
		}
		return mMappingTable.get(code);
	}

	public void setMappingMode(int mode) {
		mMappingMode = mode;
	}

	public boolean hasDefineDpad() {
		return mMappingTable.containsKey(GrapeCode.GPCODE_KEY_DPAD_UP)
				|| mMappingTable.containsKey(GrapeCode.GPCODE_KEY_DPAD_DOWN)
				|| mMappingTable.containsKey(GrapeCode.GPCODE_KEY_DPAD_LEFT)
				|| mMappingTable.containsKey(GrapeCode.GPCODE_KEY_DPAD_RIGHT);
	}

	public int getRightStickConfigMode() {
		return mRightStickConfigMode;
	}

	public void changeRightStickConfig(boolean mouse) {
		// Lasts until the next generateMappintTable, which derives the mode from the table again.
		mRightStickConfigMode = mouse ? 1 : 0;
	}
}
