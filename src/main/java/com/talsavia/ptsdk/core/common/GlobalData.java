/*
 * Holds process-wide static state shared across the SDK: the current activity, its screen
 * resolution, the shared injector, menu controller and UI handler, and resource path constants.
 * init records the activity and reads the default display size into mResX and mResY, so it must
 * run before those fields are read.
 */
package com.talsavia.ptsdk.core.common;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.talsavia.ptsdk.control.GrapeMenueControler;
import com.talsavia.ptsdk.core.UIHandler;
import com.talsavia.ptsdk.core.translator.InputEventInjector;
import com.talsavia.ptsdk.utils.LogUtils;

public class GlobalData {

    public static final int DEFAULT_RES_X = 1920;
    public static final int DEFAULT_RES_Y = 1080;
        
    public static final String RES_ASSETS_PATH = "ptsdk/";
    /**
     * getDataDirectory() is joined as its path string, so the result is that directory followed by
     * "/data/", with a trailing slash so file names can be appended directly.
     */
    public static final String RES_EXTERNAL_PATH = Environment.getDataDirectory() + "/data/";
    
    /**
     * These hold the default display's pixel size as read by init; widthPixels follows the current
     * orientation, so a landscape 1080p screen gives 1920 and 1080.
     */
    public static int mResX;
    public static int mResY;
    
    public static Activity mCurActivity;
    public static InputEventInjector mInputEventInjector;        
    public static GrapeMenueControler mGrapeMenuControler;
    public static UIHandler mUIHandler;
    
    private static final String TAG = "GlobalData";
    
    public static void init(Activity activity){
        mCurActivity = activity;        

        //get screen resolution
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mResX = dm.widthPixels;
        mResY = dm.heightPixels;
        
        LogUtils.printSimpleLog(TAG,"Resolution: " + mResX + "x" + mResY);
    }
    
    //resources
    public class ReourceFile{
        /**
         * Although ReourceFile is an inner class, it may hold these fields because they are
         * compile-time String constants.
         */
        public static final String MAPPING = "k.b";
        public static final String EXT_DATA = "e/e.b";
        public static final String TEMP_CONFIG = "tc";
        public static final String CONFIG = "config";
        
        public static final String CURSOR = "i/a.p";        
        public static final String GAMEPAD1_IMG = "i/g1.p";
        public static final String GAMEPAD2_IMG = "i/g2.p";
        public static final String GAMEPAD3_IMG = "i/g3.p";
        public static final String GAMEPAD4_IMG = "i/g4.p";
        public static final String HELP_DEFAULT_IMG = "dft.p";
        public static final String HELP_IMG = "1.p";
        public static final String HELP_TIPS_BACKGROUND_IMG = "o/tipb.p";
        public static final String LOADING_BACKGROUND_IMG = "o/lo2.p";
        public static final String LOADING_FRONT_IMG = "o/lo1.p";        
        public static final String LOGO_IMG = "o/l.p";
    }
}
