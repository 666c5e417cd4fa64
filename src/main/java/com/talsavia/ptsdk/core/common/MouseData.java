/*
 * Holds either a relative move or a button change, chosen by mType; setData lets one instance be
 * refilled.
 */
package com.talsavia.ptsdk.core.common;

public class MouseData {
    
    public static final int MOUSEDATA_TYPE_MOVE = 1;
    public static final int MOUSEDATA_TYPE_CLICK = 2;
    
    public static final int MOUSEDATA_BUTTON_ACTION_DOWN = 1;
    public static final int MOUSEDATA_BUTTON_ACTION_UP = 2;
    
    public int mType;
    
    public int mXOffset;
    public int mYOffset;
    
    public int mButtonCode;
    public int mButtonAction;
    
    public MouseData(int type,int param1,int param2){
        setData(type,param1,param2);
    }
    
    public void setData(int type,int param1,int param2){
        mType = type;
        
        // Any type other than CLICK is stored as offsets, and the unused pair keeps its old
        // values. For example, setData(MOUSEDATA_TYPE_MOVE, 5, -3) sets offsets 5 and -3 and
        // leaves the button fields as they were.
        if(type == MOUSEDATA_TYPE_CLICK){
            mButtonCode = param1;
            mButtonAction = param2;            
        }else {
            mXOffset = param1;
            mYOffset = param2;
        }
    }
}
