package com.talsavia.ptsdk.core.processor;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.InputEventBuilder;
import com.talsavia.ptsdk.core.common.GrapeCode;
import com.talsavia.ptsdk.core.common.GrapeInputEvent;

/**
 * Turns a stick into a touch around a fixed point. mMapping[2..3] give the centre and mMapping[4]
 * the radius.
 */
public class StickProcessor extends BaseEventProcessor{
	public static final String TAG = "BaseEventProcessor";
	private static final int PARAM_BYTE_X=2;
	private static final int PARAM_BYTE_Y=3;
	private static final int PARAM_BYTE_R=4;
	private static final int PARAM_BYTE_DZ=5;
	private static final float STICK_LOWER_BORDER=0.2f;
	private static final float AXIS_MIN_STEP=0.05f;
	private static final int STICK_PHY_STEP_COUNT=20;
	private static StickProcessor mInstance;
	private short[] mLastAction;//0:down, 1:up, 2:move;
	private float[] mXoffset;
	private float[] mYoffset;
	
	private StickProcessor(){
		mLastAction=new short[2];
		mXoffset=new float[2];
		mYoffset=new float[2];
		mLastAction[0]=MotionEvent.ACTION_UP;
		mLastAction[1]=MotionEvent.ACTION_UP;
	}
	
	public static StickProcessor getInstance(){
		if(mInstance==null){
			mInstance=new StickProcessor();
		}
		return mInstance;
	}

	@SuppressLint("NewApi")
	@Override
	public GrapeInputEvent doProcess() {
		// The left stick uses slot 0; every other code shares slot 1.
		int stickid=(mMapping[0]==GrapeCode.GPCODE_AXIS_XY)?0:1;
		int disPosX=mMapping[PARAM_BYTE_X];
		int disPosY=mMapping[PARAM_BYTE_Y];
		int disPosR=mMapping[PARAM_BYTE_R];
		short stickType=mMapping[0];
		
		// stepwidth/AXIS_MIN_STEP equals disPosR, so the offset is deflection times radius. With
		// radius 100 and deflection 0.5, the touch lands 50 px from the centre.
		float stepwidth=AXIS_MIN_STEP*disPosR;
		
		mXoffset[stickid]=mOriginalEvent.mMotionX;
		mYoffset[stickid]=mOriginalEvent.mMotionY;
		
		int xpos=0;
		int ypos=0;
		int action=-1;
		// Inside the 0.2 dead zone, ACTION_UP is sent once. An axis exactly at 0.2 matches neither
		// branch and yields null.
		if(Math.abs(mXoffset[stickid])<STICK_LOWER_BORDER && Math.abs(mYoffset[stickid])<STICK_LOWER_BORDER && mLastAction[stickid]!=MotionEvent.ACTION_UP){
			action=MotionEvent.ACTION_UP;
			xpos=(int) (disPosX+(mXoffset[stickid]*stepwidth/AXIS_MIN_STEP));
			ypos=(int) (disPosY+(mYoffset[stickid]*stepwidth/AXIS_MIN_STEP));
			mLastAction[stickid]=MotionEvent.ACTION_UP;
		}else if(Math.abs(mXoffset[stickid])>STICK_LOWER_BORDER || Math.abs(mYoffset[stickid])>STICK_LOWER_BORDER){
			// The first touch lands on the centre; later moves are offset from it.
			if(mLastAction[stickid]==MotionEvent.ACTION_UP){
				action=MotionEvent.ACTION_DOWN;
				xpos=disPosX;
				ypos=disPosY;
				mLastAction[stickid]=MotionEvent.ACTION_DOWN;
			}else{
				action=MotionEvent.ACTION_MOVE;
				xpos=(int) (disPosX+(mXoffset[stickid]*stepwidth/AXIS_MIN_STEP));
				ypos=(int) (disPosY+(mYoffset[stickid]*stepwidth/AXIS_MIN_STEP));
				mLastAction[stickid]=MotionEvent.ACTION_MOVE;
			}
		}
		// -1 means nothing changed, such as a centred stick that is already up.
		return (action==-1)?null:new GrapeInputEvent(GrapeInputEvent.EVENT_TYPE_TOUCH_MULTI, InputEventBuilder.createMutilTouchEvent(mMapping[0], xpos, ypos, action), null);
	}

}
