package com.talsavia.ptsdk.core.processor;

import android.view.MotionEvent;

import com.talsavia.ptsdk.core.common.GrapeInputEvent;
import com.talsavia.ptsdk.core.common.GrapeOriginalEvent;
import com.talsavia.ptsdk.core.common.MouseData;
import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Converts stick deflection into per-event cursor offsets in the shared MouseData.
 * setMouseData(MouseData) must be called before any other method.
 */
public class MouseProcessor extends BaseEventProcessor{
	private static final String TAG="MouseProcessor";
	private static final int AXIS2RES_SCALE=20;
	private static final float MID_STICK_VALUE_OFFSET=0.15f;
	private static final float MAX_STICK_VALUE_OFFSET=1.0f;
	private static MouseProcessor mInstance;
	private MouseData mMouseData;
	public static MouseProcessor getInstance(){
		if(mInstance==null){
			mInstance=new MouseProcessor();
		}
		return mInstance;
	}
	
	public void setMouseData(MouseData md){
		mMouseData=md;
	}

	@Override
	public GrapeInputEvent doProcess() {
		LogUtils.printSimpleLog(TAG,"Process Mouse, scrGPCode="+mMapping[0]+", dstGPCode="+mMapping[1]+", xOffset="+mOriginalEvent.mMotionX+", yOffset="+mOriginalEvent.mMotionY);
		int x=0;
		int y=0;
		if(mOriginalEvent.mType==GrapeOriginalEvent.EVENT_TYPE_MOTION || mOriginalEvent.mType==3){
			// small stick deflections are ignored
			x=(int)((Math.abs(mOriginalEvent.mMotionX)<MID_STICK_VALUE_OFFSET)?0:(mOriginalEvent.mMotionX*AXIS2RES_SCALE));
			y=(int)((Math.abs(mOriginalEvent.mMotionY)<MID_STICK_VALUE_OFFSET)?0:(mOriginalEvent.mMotionY*AXIS2RES_SCALE));
			mMouseData.setData(MouseData.MOUSEDATA_TYPE_MOVE, x, y);
		}
		
		// A mouse event has no MotionEvent; the movement travels only through MouseData.
		return new GrapeInputEvent(GrapeInputEvent.EVENT_TYPE_MOUSE, (MotionEvent) null, null);
	}
	
	public void setMouseData(int xoffset, int yoffset){
		mMouseData.mXOffset=xoffset;
		mMouseData.mYOffset=yoffset;
	}

}
