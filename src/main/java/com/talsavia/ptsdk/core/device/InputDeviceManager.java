/*
 * Tracks the connected gamepads and translates their raw key codes, scan codes and axis codes into
 * the SDK's standard codes. A scan walks every Android input device and skips ignored names and
 * non-gamepads. For Xbox gamepads it builds per-device maps from the system .kl layout alone; for
 * the others it joins a bundled .pkl table with the .kl. The results are stored as GamepadDevice
 * entries in one shared list, which the mapping and lookup methods search by input device id. As a
 * FileObserver on /dev/input, the single instance rescans after a device node is created or
 * deleted and then notifies registered listeners, but watching only starts once a listener is
 * registered.
 */
package com.talsavia.ptsdk.core.device;

import android.annotation.SuppressLint;
import android.os.FileObserver;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.analyser.StatisticsAnalysis;
import com.talsavia.ptsdk.core.EventMapper;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.common.GrapeCode;
import com.talsavia.ptsdk.utils.CharacterTranslator;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class InputDeviceManager extends FileObserver {

	private static final String TAG = "InputDeviceManager";
	/**
	 * Kernel input device listing, read by getHardwareIdByDeviceId, which pairs each "I:" id line
	 * with the "N:" name line that follows it.
	 */
	private static final String DEVICE_INFO_FILE = "/proc/bus/input/devices";
	/**
	 * Fallback layout, used when no device-specific .kl exists in either SYSTEM_KL_PATH directory.
	 */
	private static final String GENERIC_KL_FILE = "/system/usr/keylayout/Generic.kl";
	/**
	 * Prefix for bundled .pkl tables, loaded through ResourceUtils as this prefix plus the
	 * hardware id plus ".pkl".
	 */
	private static final String PUTAO_PKL_PATH = "c/";
	/**
	 * Searched in order; the first directory that holds a matching .kl wins.
	 */
	private static final String[] SYSTEM_KL_PATH = {"/system/usr/keylayout/", "/data/system/devices/keylayout/"};

	private static final String DEVICE_PATH = "/dev/input";
	private static final String CFG_MOUSE_REVERSE = "cfg_mouse_reverse";
	/**
	 * Exact, case-sensitive device names that every scan skips.
	 */
	private static final String[] IGNORE_DEVICES = {"xxyyzz_kbd", "LenovoTVkeypad", "LenovoTVMouse", "mtkinp_events"};
	/**
	 * Names listed here take the Xbox parsing path even when GamepadDevice.isXBoxGamepad reports
	 * false.
	 */
	private static final String[] FORCEFUL_XBOX_DEVICES = {};
	/**
	 * Names that may show up as two input devices at once; realignDevce keeps only one of a
	 * matched pair.
	 */
	private static final String[] TWO_INSTANCE_DEVICE = {"ECJOY A2811D"};
	private static InputDeviceManager mDeviceManager;
	/**
	 * Device names, compared in lowercase, whose hardware id is given directly instead of being
	 * read from the input devices file.
	 */
	private static final HashMap<String, String> mSpecDeviceHardwareId = new HashMap<String, String>();
	/**
	 * Rebuilt from scratch by each obtainGamepads call; every lookup by device id walks it
	 * linearly.
	 */
	private ArrayList<GamepadDevice> mDeviceList = new ArrayList<GamepadDevice>();
	/**
	 * Ordered listeners, holding at most one per magicKey value as kept by
	 * registerInputDeviceListener.
	 */
	private ArrayList<InputDeviceListener> mInputDeviceListeners = new ArrayList<InputDeviceListener>();
	
	static {
		mSpecDeviceHardwareId.put("\u5c0f\u7c73\u84dd\u7259\u6e38\u620f\u624b\u67c4", "Vendor_2717_Product_3101_Version_0000");
	}
	
	/**
	 * Watches /dev/input only for node creation and deletion and fills the device list right away;
	 * the observer stays idle until startWatching is called when a listener is registered.
	 */
	private InputDeviceManager() {
		super(DEVICE_PATH, FileObserver.CREATE | FileObserver.DELETE);
		obtainGamepads();
	}
	
	/**
	 * Get device mananger ref
	 * @return
	 */
	public static InputDeviceManager getInstance() {
		// Created lazily on the first call, which also runs the first device scan.
		if (mDeviceManager == null) {
			mDeviceManager = new InputDeviceManager();
		}
		return mDeviceManager;
	}	
	
	/**
	 * Return the count of current gamepads
	 * @return
	 */
	public int getGamepadCount() {
		return mDeviceList.size();
	}
	
	/**
	 * Returned gamepads information
	 * @return
	 */
	public ArrayList<GamepadDevice> getGamepadDevices() {
		// Returns the live list itself, so a later rescan clears and refills what the caller
		// holds.
		return mDeviceList;
	}

	/**
	 * Map src keyCode to standard(we define our map rule)
	 * @param deviceId
	 * @param srcKeyCode
	 * @return
	 */
	public synchronized int mapKeyCode(int deviceId, int srcKeyCode) {
		int dstKeyCode = srcKeyCode;
		// Zero means no key and maps to zero, which is distinct from the -1 returned when a key
		// has no mapping.
		if (srcKeyCode == 0) 
			return 0;
			
		// D-pad keys bypass the per-device table and come back unchanged; for example,
		// KEYCODE_DPAD_UP stays KEYCODE_DPAD_UP.
		if (srcKeyCode == KeyEvent.KEYCODE_DPAD_UP ||
			srcKeyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
			srcKeyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
			srcKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
			srcKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			dstKeyCode = srcKeyCode;
		} else {
			// Only an entry whose mId equals deviceId and that has a key map is consulted, and the
			// first hit returns immediately.
			for (GamepadDevice gd : mDeviceList) {
				if (gd.mId==deviceId && gd.mKeyMap!=null) {
					Integer tmp = gd.mKeyMap.get(srcKeyCode);
					if (tmp != null) {
						dstKeyCode = tmp;
						LogUtils.printSimpleLog(TAG, "Map key: " + srcKeyCode + "->" + dstKeyCode);
						return dstKeyCode;
					}
				}
			}
			LogUtils.printWarningLog(TAG, "Not found key map for deviceId="+deviceId+", srcKeyCode="+srcKeyCode);
			// An unknown device or an unmapped key yields -1, so callers can tell it apart from a
			// passed-through code.
			dstKeyCode = -1;
		}
		return dstKeyCode;
	}

	/**
	 * Map raw scancode to standard keycode
	 * @param deviceId
	 * @param srcScanCode
	 * @return
	 */
	public synchronized int mapScanCode(int deviceId, int srcScanCode) {
		int dstKeyCode = 0;
		// A zero scan code returns 0. Any other code returns the device's mapped standard key, or
		// -1 when the device has no entry for it.
		if (srcScanCode != 0) {
			dstKeyCode = srcScanCode;
			for (GamepadDevice gd : mDeviceList) {
				if (gd.mId==deviceId && gd.mScanCodeKeyMap!=null) {
					Integer tmp = gd.mScanCodeKeyMap.get(srcScanCode);
					if (tmp != null) {
						dstKeyCode = tmp;
						LogUtils.printSimpleLog(TAG, "Map scanCode: " + srcScanCode + "->" + dstKeyCode);
						return dstKeyCode;
					}
				}
			}
			LogUtils.printWarningLog(TAG, "Not found key map for deviceId="+deviceId+", srcScanCode="+srcScanCode);
			dstKeyCode = -1;
		} 
		return dstKeyCode;
	}

	/**
	 * map key event(smartly), automatic select right mapping method(scancode or raw keycode)
	 * @param keyEvent
	 * @return
	 */
	public int mapKeySmartly(KeyEvent keyEvent) {
		int deviceId = keyEvent.getDeviceId();
		int srcScanCode = keyEvent.getScanCode();
		int srcKeyCode = keyEvent.getKeyCode();
		// Scan codes take precedence. Only a zero scan code falls back to the key code, and when
		// both are zero the result is 0.
		return (srcScanCode != 0)?
				mapScanCode(deviceId, srcScanCode):
				((srcKeyCode != 0)? mapKeyCode(deviceId, srcKeyCode) : 0);
	}

	/**
	 * Makes the same choice as the KeyEvent overload, for callers that already hold the three
	 * values.
	 */
	public int mapKeySmartly(int deviceId, int scanCode, int keyCode) {
		return (scanCode != 0)?
				mapScanCode(deviceId, scanCode):
				((keyCode != 0)? mapKeyCode(deviceId, keyCode) : 0);
	}
	
	/**
	 * Map src axis code to standard
	 * @param deviceId
	 * @param srcAxisCode
	 * @return
	 */
	public synchronized int mapAxisCode(int deviceId, int srcAxisCode) {
		int dstAxisCode =  -1;
		
		// An input of -1 is passed straight through. Any other code is looked up, and a miss also
		// gives -1.
		if (srcAxisCode != -1) {
			dstAxisCode = -1;
			for (GamepadDevice gd : mDeviceList) {
				if (gd.mId==deviceId && gd.mAxisMap!=null) {
					Integer tmp = gd.mAxisMap.get(srcAxisCode);
					if (tmp != null) {
						dstAxisCode = tmp;
						LogUtils.printSimpleLog(TAG, "Map axis: " + srcAxisCode + "->" + dstAxisCode);
						return dstAxisCode;
					}
				}
			}
			LogUtils.printWarningLog(TAG, "Not found axis map for deviceId="+deviceId+", srcKeyCode="+srcAxisCode);
		}

		return dstAxisCode;
	}
	
	/**
	 * Get input device's hardware Id map relational table
	 *	this value is the critial value for get kl table and pkl table
	 * @return
	 * @throws IOException
	 */
	private String getHardwareIdByDeviceId(int inputDeviceId) throws IOException {
		// Lowercased so it can be compared with the lowercased names parsed from the devices file
		// and with the special-device keys.
		String deviceName = InputDevice.getDevice(inputDeviceId).getName().toLowerCase();
		 
		// 1.check special device(not met google gl/pkl standard)
		if (mSpecDeviceHardwareId.containsKey(deviceName)) {
			return mSpecDeviceHardwareId.get(deviceName);
		}
		
		// 2.read the device file and match the device informatio, then get hardwareid
		FileReader fReader = new FileReader(DEVICE_INFO_FILE);
		BufferedReader bReader = new BufferedReader(fReader);
		String line;
		String vid = null, sid = null, pid = null;
		String idBuffer = null;		// 相关联的id
		// I: Bus=0003 Vendor=05c4 Product=03d5 Version=0111
		while ((line = bReader.readLine()) != null) {
			// Blank lines and indented lines are skipped, since only lines starting with "I" or
			// "N" are used.
			if (line.length() == 0 || line.charAt(0) == ' ') 
				continue;
			
			if (line.charAt(0) == 'I') {			// id line
				idBuffer = line.toLowerCase();
			} else if ((line.charAt(0) == 'N')) {	// name line
				// Drops the 9-character prefix N: Name=" and the closing quote, leaving only the
				// device name.
				String name = line.substring(9, line.length()-1).toLowerCase();
				if (name.equals(deviceName)) {
					// Cuts the line up to the '=' before the vendor value. With the sample line
					// this leaves "=05c4 Product=03d5 Version=0111", and taking four characters
					// after each '=' gives Vendor_05c4_Product_03d5_Version_0111.
					idBuffer = idBuffer.substring(18);
					
					int start = idBuffer.indexOf('=') + 1;
					vid = idBuffer.substring(start, start+4);
					start = idBuffer.indexOf('=', start) + 1;
					pid = idBuffer.substring(start, start+4);
					start = idBuffer.indexOf('=', start) + 1;
					sid = idBuffer.substring(start, start+4);

					StringBuffer buf = new StringBuffer();
					buf.append("Vendor_");
					buf.append(vid);
					buf.append("_Product_");
					buf.append(pid);
					buf.append("_Version_");
					buf.append(sid);

					bReader.close();
					fReader.close();
					
					LogUtils.printSimpleLog(TAG, "Get Hardware Id:" + buf.toString() + ", " + inputDeviceId);
					return buf.toString();
				}
			}
		}
		
		bReader.close();
		fReader.close();
		// Reached when no name line matches; callers treat null as a failed device.
		LogUtils.printErrorLog(TAG, "Failed to get hardware Id for input id " + inputDeviceId);
		return null;
	}

	/**
	 * Parse xbox gamepad's kl
	 * @param deviceId
	 * @param keyMap
	 * @param scanCodeKeyMap
	 * @param axisMap
	 * @return
	 * @throws IOException
	 */
	private boolean analyzeXboxKeylayout(int deviceId, HashMap<Integer, Integer> keyMap, 
			HashMap<Integer, Integer> scanCodeKeyMap, HashMap<Integer, Integer> axisMap) throws IOException {

		String hardwareId;
		try {
			// Any failure to get the hardware id drops this device from the scan instead of
			// propagating the error.
			hardwareId = getHardwareIdByDeviceId(deviceId);
			if (hardwareId == null) return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		
		// 1.find and open the file
		File file = null;
		// In each directory, tries the full id first and then the id without its 13-character
		// _Version_xxxx tail; for example, Vendor_05c4_Product_03d5_Version_0111.kl, then
		// Vendor_05c4_Product_03d5.kl.
		for (String path : SYSTEM_KL_PATH) {
			File klFile = new File(path + hardwareId + ".kl");
			if (klFile.exists()) {
				file = klFile;
				break;
			} 
			// without the "_Version_xxxx" suffix
			klFile = new File(path + hardwareId.substring(0, hardwareId.length() - 13) + ".kl");
			if (klFile.exists()) {
				file = klFile;
				break;
			}
		}
		// Generic.kl stands in when no device-specific layout exists, and only its absence fails
		// the device.
		if (file == null) {
			file = new File(GENERIC_KL_FILE);
			if (!file.exists()) {
				LogUtils.printErrorLog(TAG, "Can not find kl for " + hardwareId);
				return false;
			}
			LogUtils.printWarningLog(TAG, "Not find the hardware kl, use Generic.kl - " + hardwareId);
		} 

		FileReader fReader = new FileReader(file);
		BufferedReader bReader = new BufferedReader(fReader);		
		String line;
		while ((line = bReader.readLine()) != null) {
			line = line.trim().toLowerCase();
			if (line.length() == 0 || line.charAt(0) == '#') 
				continue;

			String[] segm = CharacterTranslator.splitStringWithBlank(line);
			// Lines whose second field is "usage" (key usage ...) are skipped.
			if (segm[1].equals("usage")) continue;
			
			if (segm[0].equals("key")) {
				// map scan code to standard key
				int standardKeyCode = GrapeCode.getStradardKeyCodeByScanCode(Integer.decode(segm[1]));
				if (standardKeyCode < 0) {
					LogUtils.printWarningLog(TAG, "Can not get keycode for scanncode: " + Integer.decode(segm[1]));
					continue;
				}
				// keyMap is keyed by the Android key code the layout assigns and scanCodeKeyMap by
				// the raw scan code, and both point to the same standard key.
				int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + segm[2].toUpperCase());
				keyMap.put(keyCode, standardKeyCode);
				scanCodeKeyMap.put(Integer.decode(segm[1]), standardKeyCode);
			} else if (segm[0].equals("axis")) {
				// map scan code to standard axis
				int standardAxisCode = GrapeCode.getStradardAxisCodeByScanCode(Integer.decode(segm[1]));
				if (standardAxisCode < 0) {
					LogUtils.printWarningLog(TAG, "Can not get axiscode for scanncode: " + Integer.decode(segm[1]));
					continue;
				}
				
				int axisCode = MotionEvent.axisFromString("AXIS_" + segm[2].toUpperCase());
				// Axis entries are stored the other way round, from standard axis code to Android
				// axis code.
				axisMap.put(standardAxisCode, axisCode);	
			}
		}

		bReader.close();
		fReader.close();
		return true;
	}
	
	private boolean getPKLTable(String hardwareId, HashMap<Integer, Integer> keyMap, 
			HashMap<Integer, Integer> axisMap, HashMap<String, String> cfgMap) throws NumberFormatException, IOException {

		// Bundled table named after the hardware id; without it, the non-Xbox path fails for this
		// device.
		InputStream is = ResourceUtils.getResourceStream(GlobalData.mCurActivity, PUTAO_PKL_PATH + hardwareId + ".pkl");
		if (is == null) {
			LogUtils.printErrorLog(TAG, "Can not find pkl file: " + hardwareId);
			return false;
		}
		
		InputStreamReader isReader = new InputStreamReader(is);
		BufferedReader bReader = new BufferedReader(isReader);
		
		String line;
		while ((line = bReader.readLine()) != null) {
			line = line.trim().toLowerCase();
			if (line.length()==0 || line.charAt(0)=='#') 
				continue;

			String[] segm = CharacterTranslator.splitStringWithBlank(line);
			// Key and axis lines map the decoded second field to the decoded third, and
			// Integer.decode accepts hex such as 0x130 as well as decimal. The cfg_mouse_reverse
			// line keeps its raw text so obtainGamepads can test it against "1".
			if (segm[0].equals("key")) {
				keyMap.put(Integer.decode(segm[1]), Integer.decode(segm[2]));
			} else if (segm[0].equals("axis")) {
				axisMap.put(Integer.decode(segm[1]), Integer.decode(segm[2]));
			} else if (segm[0].equals(CFG_MOUSE_REVERSE)) {
				cfgMap.put(CFG_MOUSE_REVERSE, segm[1]);
			}
		}
		
		bReader.close();
		is.close();
		return true;
	}
		
	/**
	 * Parse general gamepad's kl(Compare with XBox's)
	 * @param hardwareId	hardware Id
	 * @param keyMap	key map
	 * @param axisMap	axis map
	 * @throws IOException
	 */
	private boolean getKeyLayout(String hardwareId, 
			HashMap<Integer, Integer> keyMap, HashMap<Integer, Integer> axisMap) throws IOException  {
		
		// 1.find and open the file
		File file = null;
		for (String path : SYSTEM_KL_PATH) {
			File klFile = new File(path + hardwareId + ".kl");
			if (klFile.exists()) {
				file = klFile;
				break;
			} 
			// without the "_Version_xxxx" suffix
			klFile = new File(path + hardwareId.substring(0, hardwareId.length() - 13) + ".kl");
			if (klFile.exists()) {
				file = klFile;
				break;
			}
		}
		if (file == null) {
			file = new File(GENERIC_KL_FILE);
			if (!file.exists()) {
				LogUtils.printErrorLog(TAG, "Can not find kl for " + hardwareId);
				return false;
			}
			LogUtils.printWarningLog(TAG, "Not find the hardware kl, use Generic.kl - " + hardwareId);
		} 

		FileReader fReader = new FileReader(file);
		BufferedReader bReader = new BufferedReader(fReader);		
		String line;
		while ((line = bReader.readLine()) != null) {
			line = line.trim().toLowerCase();
			if (line.length() == 0 || line.charAt(0) == '#') 
				continue;

			String[] segm = CharacterTranslator.splitStringWithBlank(line);
			// Skips usage lines like the Xbox parser does, but here a scan code that fails to
			// decode is logged and skipped instead of aborting the file.
			if (segm[1].equals("usage")) continue;

			int srcScanCode;
			try {
				srcScanCode = Integer.decode(segm[1]);
			} catch (NumberFormatException e) {
				LogUtils.printWarningLog(TAG, "unkonw srcScanCode [" + segm[1] + "] in kl");
				continue;
			} 
			// Unlike the Xbox parser, this keeps raw scan code to Android key or axis code and
			// leaves the translation to standard codes to the pkl join.
			if (segm[0].equals("key")) {
				int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + segm[2].toUpperCase());
				keyMap.put(srcScanCode, keyCode);
			} else if (segm[0].equals("axis")) {
				int keyCode = MotionEvent.axisFromString("AXIS_" + segm[2].toUpperCase());
				axisMap.put(srcScanCode, keyCode);
			}
		}

		bReader.close();
		fReader.close();
		return true;
	}
		
	/**
	 * Parse Playstation gamepad's kl 
	 * @param deviceId
	 * @param keyMap
	 * @param scanCodeKeyMap
	 * @param axisMap
	 * @param cfgMap
	 * @return
	 * @throws IOException
	 */
	private boolean analyzePSKeyMap(int deviceId, HashMap<Integer, Integer> keyMap, HashMap<Integer, Integer> scanCodeKeyMap, 
			HashMap<Integer, Integer> axisMap, HashMap<String, String> cfgMap) throws IOException  {
		
		String hardwareId;

		try {
			hardwareId = getHardwareIdByDeviceId(deviceId);
			if (hardwareId == null) return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		
		// 1.analyse the pkl
		HashMap<Integer, Integer> pklKeyMap = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> pklAxisMap = new HashMap<Integer, Integer>();
		if (!getPKLTable(hardwareId, pklKeyMap, pklAxisMap, cfgMap)) {
			LogUtils.printErrorLog(TAG, "Falid to analyse pkl file for " + hardwareId);
			return false;
		}

		// 2.analyse the kl, get real key mapping
		HashMap<Integer, Integer> klKeyMap = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> klAxisMap = new HashMap<Integer, Integer>();
		if (!getKeyLayout(hardwareId, klKeyMap, klAxisMap)) {
			LogUtils.printErrorLog(TAG, "Falid to analyse kl file for " + hardwareId);
			return false;
		}
		
		// Compose the real keymap and axismap
		for (int scanCode : pklKeyMap.keySet()) {
			if (klKeyMap.get(scanCode) != null) 
				keyMap.put(klKeyMap.get(scanCode), pklKeyMap.get(scanCode)); 
			
			scanCodeKeyMap.put(scanCode, pklKeyMap.get(scanCode));
		}
		
		// An axis is stored only when both files know the scan code, as pkl target to Android
		// axis, the same direction as the Xbox path.
		for (int scanCode : pklAxisMap.keySet()) 
			if (klAxisMap.get(scanCode) != null) 
				axisMap.put(pklAxisMap.get(scanCode), klAxisMap.get(scanCode));
		return true;
	}
	
	/**
	 * For force rescan
	 */
	public void forceScanGamepad() {
		// Public entry to the same full rescan that plug events trigger.
		obtainGamepads();
	}
	
	/**
	 * Scan current gamepads, put to mDeviceList
	 */
	private synchronized void obtainGamepads() {
		// Cleared first so removed devices disappear; the method is synchronized, like the mapping
		// lookups, so they never see a half-built list.
		mDeviceList.clear();
		
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int id : deviceIds) {
			if (id < 0) continue;
			
			InputDevice dev = InputDevice.getDevice(id);
			// the device may have been removed in the meantime
			if (dev == null) continue;
			// skip ignored devices
			if (IGNORE_DEVICES != null) {
				// i stays below the array length only when a name matched, which is how the code
				// detects a match after the loop.
				int i = 0;
				for (String name : IGNORE_DEVICES) {
					if (name.equals(dev.getName())) {
						break;
					}
					i++;
				}
				if (i < IGNORE_DEVICES.length) {
					LogUtils.printSimpleLog(TAG, "Ingore device: " + dev.getName());
					continue;
				}
			}

			// force it
			boolean supportedXBox = false;
			if (FORCEFUL_XBOX_DEVICES != null) {
				for (String name : FORCEFUL_XBOX_DEVICES) {
					if (name.equals(dev.getName())) {
						supportedXBox = true;
						break;
					}
				}
			} 
			
			if (dev != null && GamepadDevice.isGamepad(id)) {
				HashMap<Integer, Integer> keyMap = new HashMap<Integer, Integer>();
				HashMap<Integer, Integer> scanCodeKeyMap = new HashMap<Integer, Integer>();
				HashMap<Integer, Integer> axisMap = new HashMap<Integer, Integer>();
				HashMap<String, String> cfgMap = new HashMap<String, String>();
				
				try {
					// A failed parse or an IOException skips the device, so only devices whose
					// parse succeeded enter the list.
					if (GamepadDevice.isXBoxGamepad(id) || supportedXBox) {			// xbox gamepad
						if (!analyzeXboxKeylayout(id, keyMap, scanCodeKeyMap, axisMap)) 
							continue;
					} else {														// ps gamepad
						if (!analyzePSKeyMap(id, keyMap, scanCodeKeyMap, axisMap, cfgMap)) 
							continue;
					}
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				
				// Only the value "1" sets the bit at GamepadDevice.CFG_FLAG_MOUSE_REVERSE_SHIFT;
				// the Xbox path never fills cfgMap, so its cfg stays 0.
				int cfg = 0;
				String str  = cfgMap.get(CFG_MOUSE_REVERSE);
				if ((str != null) && str.equals("1"))
					cfg |= (1<<GamepadDevice.CFG_FLAG_MOUSE_REVERSE_SHIFT);
				
				mDeviceList.add(new GamepadDevice(dev.getName(), dev.getId(), "", keyMap, scanCodeKeyMap, axisMap, cfg));
				LogUtils.printSimpleLog(TAG, "Add device: " + dev.getName());
				LogUtils.printHashMap(TAG, keyMap);
				LogUtils.printHashMap(TAG, scanCodeKeyMap);
				LogUtils.printHashMap(TAG, axisMap);
			}
		}

		// Runs after the list is complete, because it counts matching names across all accepted
		// devices.
		realignDevce();
		LogUtils.printSimpleLog(TAG, "Finished, Device Count: " + mDeviceList.size());
	}
	
	/**
	 * Check whetiher the device is TWO_INSTANCE_DEVICE
	 * @param name
	 * @return
	 */
	private boolean isTwoInstanceDevice(String name) {
		boolean result = false;
		
		for (String tmp : TWO_INSTANCE_DEVICE) {
			if (name.equals(tmp)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Realign deice(for some device)
	 */
	private void realignDevce() {

		// With fewer than two devices there can be no duplicate pair.
		if (mDeviceList.size() < 2) return ;

		// control two-instance device
		int tiCount = 0; 
		for (GamepadDevice gd : mDeviceList) {
			if (isTwoInstanceDevice(gd.mName)) tiCount++;
		}

		// Exactly two matches remove the first of them; one match, or three or more, leave the
		// list unchanged.
		if (tiCount == 2) {
			for (int i=0; i<mDeviceList.size(); i++) {
				GamepadDevice gd = mDeviceList.get(i);
				if (isTwoInstanceDevice(gd.mName)) {
					mDeviceList.remove(i);
					LogUtils.printSimpleLog(TAG, "Remove a TWO_INSTANCE_DEVICE");
					break;
				}
			}
		}
	}
		
	/**
	 * Get current device inputid
	 * @return
	 */
	public synchronized int[] getCurrentIds() {
		int[] ids = null;
		
		// Returns null rather than an empty array when no gamepad is present.
		if (mDeviceList.size() == 0) return null;	// no 
		
		ids = new int[mDeviceList.size()];
		for (int i=0; i<mDeviceList.size(); i++)
			ids[i] = mDeviceList.get(i).mId;
		return ids;
	}
	
	/**
	 * Get context of the gamepad based on deviceId
	 * @param deviceId
	 * @return
	 */
	public synchronized GamepadDevice getDeviceContext(int deviceId) {
		// Returns the first entry with that id, or null when the last scan did not accept the
		// device.
		for (GamepadDevice dev : mDeviceList) {
			if (dev.mId == deviceId) 
				return dev;
		}
		return null;
	}
	
	/**
	 * base on deviceId, judge whether it is suppported
	 * @param deviceId	input device id
	 */
	public synchronized boolean isSupportedGamepad(int deviceId) {
		// A device counts as supported only if the last scan accepted it.
		for (GamepadDevice dev : mDeviceList) {
			if (dev.mId == deviceId) 
				return true;
		}
		return false;
	}
	
	/**
	 * Register input device listener
	 * @param listener
	 */
	public void registerInputDeviceListener(InputDeviceListener listener) {
		// i is declared outside the loop so that i == count afterwards means no listener had that
		// key. A matching listener is replaced in place, keeping its position, and every
		// registration turns the file observer on.
		int i = 0; 
		int count = mInputDeviceListeners.size();
		for (i=0; i<count; i++) {
			InputDeviceListener lis = mInputDeviceListeners.get(i);
			if (lis.magicKey() == listener.magicKey()) {
				mInputDeviceListeners.remove(i);
				mInputDeviceListeners.add(i, listener);
				break;
			}
		}
		if (i == count) 
			mInputDeviceListeners.add(listener);
		
		// re-enable the file observer
		startWatching();
	}
	
	/**
	 * Unregister input device listener
	 * @param magicKey
	 */
	public void unregisterInputDeviceListener(int magicKey) {
		// Removes the first listener with that key and stops at once, so the shrinking size does
		// not matter. Once no listeners remain, the observer stops, so plug events no longer
		// trigger rescans.
		int count = mInputDeviceListeners.size(); 
		for (int i=0; i<count; i++) {
			InputDeviceListener lis = mInputDeviceListeners.get(i);
			if (lis.magicKey() == magicKey) {
				mInputDeviceListeners.remove(i);
				break;
			}
		}
		
		// if null, disable the file observer
		if (mInputDeviceListeners.size() == 0) 
			stopWatching();
	}
	
	/**
	 * Unregister all
	 */
	public void unregisterAllInputDeviceListener() {
		// Stops the observer and drops every listener; a later registration starts watching again.
		stopWatching();
		mInputDeviceListeners.clear();
	}
	
	/**
	 * Override FileObserver's method
	 * @param event
	 * @param path
	 */
	@Override
	public void onEvent(int event, String path) {
		// Events without a node name are ignored.
		if (path == null || path.length() == 0) return ;
		
		LogUtils.printSimpleLog(TAG, "Input Device plug [" + path + "]: " + event);
		
		// it needs some tome to create/delete device files(/proc/bus/input/devices), so sleep here
		try {
			// The wait runs on the FileObserver event thread, so further plug events queue behind
			// it.
			Thread.sleep(1500);		
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		// The rescan happens even with no listeners, so the list stays current for the query
		// methods.
		obtainGamepads();	// re-scan the device
		
		if (mInputDeviceListeners.size() == 0) return ;

		// Only CREATE and DELETE are handled, matching the mask given to the constructor.
		switch (event) {
		case FileObserver.CREATE:
			for (int i=0; i<mInputDeviceListeners.size(); i++) 
				mInputDeviceListeners.get(i).onInputDeviceAdded();
			
			// regeneral mapping table
			EventMapper.getInstance().generateMappintTable();
			// After an addition, the EventMapper table is regenerated before the new gamepad count
			// is reported; a removal skips the regeneration.
			StatisticsAnalysis.reportGamepad(GlobalData.mCurActivity, getGamepadCount(), "add");
			break;
		case FileObserver.DELETE:
			for (int i=0; i<mInputDeviceListeners.size(); i++) 
				mInputDeviceListeners.get(i).onInputDeviceRemoved();
			StatisticsAnalysis.reportGamepad(GlobalData.mCurActivity, getGamepadCount(),"remove");
			break;
		}
	}

	//-----------------------------------------------------------
	// Custom developers's interface

	/**
	 * gamepad(un)plug listerner
	 * @note: listeners are identified by magicKey(); registering the same key again replaces the old listener
	 * 	Events: onInputDeviceAdded(), onInputDeviceRemoved()
	 */
	public interface InputDeviceListener {
		public int magicKey();	// return number must be unique in your context!
		/**
		 * Called after the rescan, so the new device is already in the list.
		 */
		public void onInputDeviceAdded();
		/**
		 * Called after the rescan, so the removed device is already gone from the list.
		 */
		public void onInputDeviceRemoved();
	}
}
