/*
 * Maps between gamepad input codes. It turns Xbox layout-file scan codes into Android key and axis
 * codes, Android axes into grouped internal axis codes, and Android keycodes into internal key
 * codes. Each lookup is a linear scan of a two-column int table. It returns the other column of
 * the first matching row, or -1 when no row matches. Processor id constants are declared
 * alongside.
 */
package com.talsavia.ptsdk.core.common;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class GrapeCode {
    
    //原始按键事件码，仅做过滤区分
    public static final int GPCODE_KEY_A = 96;
    /**
     * Each key value here equals the Android KeyEvent code for the same button; for example,
     * KEYCODE_BUTTON_B is 97 and KEYCODE_HOME is 3.
     */
    public static final int GPCODE_KEY_B = 97;
    public static final int GPCODE_KEY_X = 99;
    public static final int GPCODE_KEY_Y = 100;
    public static final int GPCODE_KEY_L1 = 102;
    public static final int GPCODE_KEY_R1 = 103;
    public static final int GPCODE_KEY_BACK = 4;
    public static final int GPCODE_KEY_START = 108;
    public static final int GPCODE_KEY_HOME = 3;
    public static final int GPCODE_KEY_DPAD_UP = 19;
    public static final int GPCODE_KEY_DPAD_DOWN = 20;
    public static final int GPCODE_KEY_DPAD_LEFT = 21;
    public static final int GPCODE_KEY_DPAD_RIGHT = 22;
    public static final int GPCODE_KEY_THUMBL = 106;
    public static final int GPCODE_KEY_THUMBR = 107;
    
    //原始移动事件类型码，仅做过滤区分
    public static final int GPCODE_AXIS_XY = 241;
    public static final int GPCODE_AXIS_ZR = 242;
    public static final int GPCODE_AXIS_HATXY = 240;
    public static final int GPCODE_AXIS_LTRIGGER = 243;
    public static final int GPCODE_AXIS_RTRIGGER = 244;
    public static final int GPCODE_AXIS_RXY = 245;
        
    //process id
    public static final int PROCESSOR_ID_MOUSE = 1;
    public static final int PROCESSOR_ID_KEY = 2;
    public static final int PROCESSOR_ID_TOUCH = 3;
    public static final int PROCESSOR_ID_STICK = 4;
    public static final int PROCESSOR_ID_SWIPE = 5;
    public static final int PROCESSOR_ID_PAN = 6;
    public static final int PROCESSOR_ID_DRAG = 7;
    public static final int PROCESSOR_ID_ROTATE = 8;
    public static final int PROCESSOR_ID_FUNCTION = 20;
    public static final int PROCESSOR_ID_ORIGINAL = 21;
    
    
    /**
     * Maps an Android axis to a grouped code. Both axes of a stick or hat share one code, so
     * AXIS_X and AXIS_Y both give 241, and the code alone cannot tell them apart.
     */
    public static final int[][] AXIS_GPCODE_TABLE = new int[][]{
        new int[]{MotionEvent.AXIS_X,GPCODE_AXIS_XY},
        new int[]{MotionEvent.AXIS_Y,GPCODE_AXIS_XY},
        new int[]{MotionEvent.AXIS_Z,GPCODE_AXIS_ZR},
        new int[]{MotionEvent.AXIS_RZ,GPCODE_AXIS_ZR},
        new int[]{MotionEvent.AXIS_LTRIGGER,GPCODE_AXIS_LTRIGGER},
        new int[]{MotionEvent.AXIS_RTRIGGER,GPCODE_AXIS_RTRIGGER},
        new int[]{MotionEvent.AXIS_HAT_X,GPCODE_AXIS_HATXY},       
        new int[]{MotionEvent.AXIS_HAT_Y,GPCODE_AXIS_HATXY},
        new int[]{MotionEvent.AXIS_RX,GPCODE_AXIS_RXY},
        new int[]{MotionEvent.AXIS_RY,GPCODE_AXIS_RXY}
    };
    
    /**
     * Maps scan codes from a standard Xbox keyboard layout file to internal key codes; for
     * example, scan code 310 becomes 102, GPCODE_KEY_L1.
     */
    public static final int[][] XBOX_STANDARD_KL_KEY_CONFIG = new int[][]{
        new int[]{304,GPCODE_KEY_A},
        new int[]{305,GPCODE_KEY_B},
        new int[]{307,GPCODE_KEY_X},
        new int[]{308,GPCODE_KEY_Y},
        new int[]{310,GPCODE_KEY_L1},
        new int[]{311,GPCODE_KEY_R1},
        new int[]{314,GPCODE_KEY_BACK},
        new int[]{315,GPCODE_KEY_START},
        new int[]{316,GPCODE_KEY_HOME},
        new int[]{317,GPCODE_KEY_THUMBL},
        new int[]{318,GPCODE_KEY_THUMBR}
    };
    
    //标准Xbox 键盘映射文件中的轴定义
    public static final int[][] XBOX_STANDARD_KL_AXIS_CONFIG = new int[][]{
        new int[]{0,MotionEvent.AXIS_X},
        new int[]{1,MotionEvent.AXIS_Y},
        new int[]{3,MotionEvent.AXIS_Z},
        new int[]{4,MotionEvent.AXIS_RZ},
        new int[]{2,MotionEvent.AXIS_LTRIGGER},
        new int[]{5,MotionEvent.AXIS_RTRIGGER},
        new int[]{16,MotionEvent.AXIS_HAT_X},
        new int[]{17,MotionEvent.AXIS_HAT_Y},
    };
    
    /**
     * Because the internal and Android values coincide, each row pairs a number with itself.
     */
    public static final int[][] GPCODE_KEYCODE_TABLE = new int[][]{
        new int[]{GPCODE_KEY_DPAD_UP,KeyEvent.KEYCODE_DPAD_UP},
        new int[]{GPCODE_KEY_DPAD_DOWN,KeyEvent.KEYCODE_DPAD_DOWN},
        new int[]{GPCODE_KEY_DPAD_LEFT,KeyEvent.KEYCODE_DPAD_LEFT},
        new int[]{GPCODE_KEY_DPAD_RIGHT,KeyEvent.KEYCODE_DPAD_RIGHT},
        
        new int[]{GPCODE_KEY_A,KeyEvent.KEYCODE_BUTTON_A},
        new int[]{GPCODE_KEY_B,KeyEvent.KEYCODE_BUTTON_B},
        new int[]{GPCODE_KEY_X,KeyEvent.KEYCODE_BUTTON_X},
        new int[]{GPCODE_KEY_Y,KeyEvent.KEYCODE_BUTTON_Y},
        
        new int[]{GPCODE_KEY_THUMBL,KeyEvent.KEYCODE_BUTTON_THUMBL},
        new int[]{GPCODE_KEY_THUMBR,KeyEvent.KEYCODE_BUTTON_THUMBR},
        
        new int[]{GPCODE_KEY_START,KeyEvent.KEYCODE_BUTTON_START},
        
        new int[]{GPCODE_KEY_BACK, KeyEvent.KEYCODE_BACK},
        new int[]{GPCODE_KEY_HOME, KeyEvent.KEYCODE_HOME},
    };
    
    /**
     * Searches the second column, so getGPCodeByKeycode(KEYCODE_BUTTON_A) returns 96. A keycode
     * with no row, such as KEYCODE_BUTTON_L1, returns -1.
     */
    public static int getGPCodeByKeycode(int kc){
        for(int[] item:GPCODE_KEYCODE_TABLE){
            if(item[1] == kc){
                return item[0];
            }
        }
        return -1;
    }
    
    public static int getMotionCodeByScanCode(){
        return 0;
    }
    
    //return stradard keycode by keyboard layout file defined scancode
    public static int getStradardKeyCodeByScanCode(int scancode){
        
        // Scan codes in the table are unique, so row order does not change the result.
        for(int[] item:XBOX_STANDARD_KL_KEY_CONFIG){
            if(item[0] == scancode){
                return item[1];
            }
        }
        
        return -1;
    }
    
    /**
     * Scan code 16 gives AXIS_HAT_X, and scan code 6 has no row, so it gives -1. The result can
     * feed getGPCodeFromAxisCode: scan code 3 becomes AXIS_Z and then 242.
     */
    public static int getStradardAxisCodeByScanCode(int scancode){
        for(int[] item:XBOX_STANDARD_KL_AXIS_CONFIG){
            if(item[0] == scancode){
                return item[1];
            }
        }
        
        return -1;
    }
    
    //-1 for non-count axis
    public static int getGPCodeFromAxisCode(int axiscode){
        for(int[] item:AXIS_GPCODE_TABLE){
            if(item[0] == axiscode){
                return item[1];
            }
        }
                
        return -1;
    }
}
