package com.talsavia.ptsdk.core.processor;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.InputEventBuilder;
import com.talsavia.ptsdk.core.common.GrapeCode;
import com.talsavia.ptsdk.core.common.GrapeInputEvent;
import com.talsavia.ptsdk.core.common.GrapeOriginalEvent;
import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Passes events through without remapping.
 */
public class OriginalProcessor extends BaseEventProcessor{
	public static final String TAG = "OriginalProcessor";
	private static OriginalProcessor mInstance;
	private MotionEvent mCurMotionEvent;
	private MotionEvent.PointerCoords mPointerCoords;
	
	private OriginalProcessor(){
		mPointerCoords=new MotionEvent.PointerCoords();
	}
	
	public static OriginalProcessor getInstance(){
		if(mInstance==null){
			mInstance=new OriginalProcessor();
		}
		return mInstance;
	}

	@Override
	public GrapeInputEvent doProcess() {
		LogUtils.printSimpleLog(TAG,"Process Original, scrGPCode="+mMapping[0]+", dstGPCode="+mMapping[1]);
		
		GrapeInputEvent outEvent;
		if(mOriginalEvent.mType==GrapeOriginalEvent.EVENT_TYPE_KEY){
			outEvent=procKey(mOriginalEvent);
		}else{
			outEvent=procMotion(mOriginalEvent);
		}
		
		return outEvent;
	}
	
	private GrapeInputEvent procKey(GrapeOriginalEvent goe){
		KeyEvent key=InputEventBuilder.createKeyEvent(goe.mKeyCode, goe.mAction);
		return new GrapeInputEvent(1, null, key);
	}
	
	@SuppressLint({ "NewApi", "Recycle" })
	private GrapeInputEvent procMotion(GrapeOriginalEvent goe){
		
		// The first event exists only to initialise the reused PointerCoords. Later calls keep all
		// axes, so moving one stick preserves the other stick's last values.
		if(mCurMotionEvent==null){
			long curtime=SystemClock.uptimeMillis();
			mCurMotionEvent=MotionEvent.obtain(curtime, curtime, MotionEvent.ACTION_MOVE, 0, 0, 0);
			mCurMotionEvent.getPointerCoords(0, mPointerCoords);
		}
		switch (mMapping[0]) { 
		// The left stick writes X/Y and the right stick Z/RZ. Any other code resends the previous
		// values unchanged.
		case GrapeCode.GPCODE_AXIS_XY:
			mPointerCoords.setAxisValue(MotionEvent.AXIS_X, goe.mMotionX);
			mPointerCoords.setAxisValue(MotionEvent.AXIS_Y, goe.mMotionY);
			break;
		case GrapeCode.GPCODE_AXIS_ZR:
			mPointerCoords.setAxisValue(MotionEvent.AXIS_Z, goe.mMotionX);
			mPointerCoords.setAxisValue(MotionEvent.AXIS_RZ, goe.mMotionY);
			break;
		default:
			break;
		}
		mCurMotionEvent=InputEventBuilder.createMotionEvent(mPointerCoords);
		return new GrapeInputEvent(GrapeInputEvent.EVENT_TYPE_MOTION, mCurMotionEvent, null);
	}

}
