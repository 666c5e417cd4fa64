/*
 * Bundles one gamepad's identity and its key, scan-code and axis remapping tables. The constructor
 * keeps the given maps themselves, not copies. Static helpers check whether an input device id is
 * a gamepad, and whether its name marks it as an Xbox gamepad.
 */
package com.talsavia.ptsdk.core.device;

import android.annotation.SuppressLint;
import android.view.InputDevice;

import java.util.HashMap;

public class GamepadDevice {
    
    public static final String TAG = "GamepadDevice";
    
    public static int CFG_FLAG_MOUSE_REVERSE_SHIFT = 0;
    
    public String mName;
    
    public int mId;
    
    public String mHardwareId;
    
    public HashMap<Integer,Integer> mKeyMap;
    public HashMap<Integer,Integer> mScanCodeKeyMap;
    public HashMap<Integer,Integer> mAxisMap;
    
    public String mDeviceFileName;
    
    public int mConfigFlag;
    
    public GamepadDevice(String name,int id,String harwareId,HashMap<Integer,Integer> keyMap,HashMap<Integer,Integer> scanMap,HashMap<Integer,Integer> axisMap,int configFlag){
        super();
        mName = name;
        mId = id;
        
        mHardwareId = harwareId;
        
        mKeyMap = keyMap;
        mScanCodeKeyMap = scanMap;
        mAxisMap = axisMap;
        
        mConfigFlag = configFlag;
        
    }
    
    @SuppressLint("NewApi")
    public static boolean isGamepad(int deviceId){
        InputDevice dev = InputDevice.getDevice(deviceId);
        
        // getDevice returns null for an unknown id. The mask keeps only the SOURCE_GAMEPAD bits
        // (0x401), so the test passes only when all of them are set; a keyboard source of 0x101
        // masks to 0x1 and fails.
        if(dev != null && (dev.getSources() & InputDevice.SOURCE_GAMEPAD) >= InputDevice.SOURCE_GAMEPAD){
            return true;
        }
        
        return false;
    }
        
    @SuppressLint("NewApi")
    public static boolean isXBoxGamepad(int deviceId){
        InputDevice dev = InputDevice.getDevice(deviceId);        
            
        if(dev != null && isGamepad(deviceId)){
            String devName = dev.getName().toLowerCase();
            // The name is matched as a lowercased substring, so a name like "Wireless X-Box Pad"
            // qualifies.
            if(devName.indexOf("xbox") != -1 || devName.indexOf("x-box") != -1){
                return true;
            }
        }
        
        return false;
    }
}
