/*
 * Records a raw key or motion sample with its action and timestamp. The private constructor forces
 * creation through two factories, and each factory zeroes the fields that do not apply to its
 * type.
 */
package com.talsavia.ptsdk.core.common;

public class GrapeOriginalEvent {

    public static final int EVENT_TYPE_KEY = 1;
    public static final int EVENT_TYPE_MOTION = 2;
    
    /**
     * Action values match Android's ACTION_DOWN, ACTION_UP and ACTION_MOVE, which are 0, 1 and 2.
     */
    public static final int EVENT_ACTION_DOWN = 0;
    public static final int EVENT_ACTION_UP = 1;
    public static final int EVENT_ACTION_MOVE = 2;
    
    public int mType;
    public int mAction;
    public long mEventTime;
    
    public int mKeyCode;
    
    public float mMotionX;
    public float mMotionY;
        
    private GrapeOriginalEvent(int type,int action,long time,int keycode,float mX,float mY){
        mType = type;
        mAction = action;
        mEventTime = time;
        mKeyCode = keycode;
        mMotionX = mX;
        mMotionY = mY;
    }
    
    public static GrapeOriginalEvent createOriginalKeyEvent(int keycode,int action,long time){
        return new GrapeOriginalEvent(EVENT_TYPE_KEY,action,time,keycode,0,0);
    }
    
    /**
     * Motion events get keycode 0, which Android treats as KEYCODE_UNKNOWN.
     */
    public static GrapeOriginalEvent createOriginalMotionEvent(int action,long time,float mX,float mY){
        return new GrapeOriginalEvent(EVENT_TYPE_MOTION,action,time,0,mX,mY);
    }
}
