/*
 * Wraps Android key and motion events with a type tag. The single-event constructor fills
 * mKeyEvent and mMotionEvent, and the array constructor fills mKeyEvents and mMotionEvents.
 * Whichever pair a constructor skips stays null, so readers must check mType or null before use.
 */
package com.talsavia.ptsdk.core.common;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class GrapeInputEvent {

    public static final int EVENT_TYPE_KEY = 1;
    public static final int EVENT_TYPE_TOUCH = 2;
    public static final int EVENT_TYPE_MOUSE = 3;
    public static final int EVENT_TYPE_MOTION = 4;
    public static final int EVENT_TYPE_TOUCH_MULTI = 12;
    public static final int EVENT_TYPE_TOUCH_SWIPE = 13;
    
    public static final int EVENT_ACTION_DOWN = 0;
    public static final int EVENT_ACTION_UP = 1;
    public static final int EVENT_ACTION_MOVE = 2;
    
    public int mType;
    public KeyEvent mKeyEvent;
    public MotionEvent mMotionEvent;
    
    public KeyEvent[] mKeyEvents;
    public MotionEvent[] mMotionEvents;
    
    public GrapeInputEvent(int type,MotionEvent me,KeyEvent ke){
        mType = type;
        mMotionEvent = me;
        mKeyEvent = ke;
    }
    
    /**
     * Two plain null arguments match both constructors and fail to compile as ambiguous, so
     * callers must cast at least one of them.
     */
    public GrapeInputEvent(int type,MotionEvent[] me,KeyEvent[] ke){
        mType = type;
        mMotionEvents = me;
        mKeyEvents = ke;
    }
}
