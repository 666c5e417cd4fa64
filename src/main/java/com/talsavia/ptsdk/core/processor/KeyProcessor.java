package com.talsavia.ptsdk.core.processor;

import android.view.KeyEvent;

import com.talsavia.ptsdk.core.InputEventBuilder;
import com.talsavia.ptsdk.core.common.GrapeInputEvent;
import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Remaps a key: mMapping[2] is the target key code, and the original press or release action is
 * kept.
 */
public class KeyProcessor extends BaseEventProcessor{
	public static final String TAG = "KeyProcessor";
	public static final int PARAM_BYTE_KEYCODE=2;
	private static KeyProcessor mInstance;
	
	private KeyProcessor(){
		
	}
	
	public static KeyProcessor getInstance(){
		if(mInstance==null){
			mInstance=new KeyProcessor();
		}
		return mInstance;
	}

	@Override
	public GrapeInputEvent doProcess() {
		
		LogUtils.printSimpleLog(TAG,"Process Key, scrGPCode="+mMapping[0]+", dstGPCode="+mMapping[1]+", toKey="+mMapping[PARAM_BYTE_KEYCODE]);
		KeyEvent key=InputEventBuilder.createKeyEvent(mMapping[PARAM_BYTE_KEYCODE], mOriginalEvent.mAction);
		return new GrapeInputEvent(GrapeInputEvent.EVENT_TYPE_KEY, null, key);
	}
	

}
