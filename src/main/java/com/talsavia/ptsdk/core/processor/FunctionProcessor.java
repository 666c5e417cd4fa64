package com.talsavia.ptsdk.core.processor;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.talsavia.ptsdk.analyser.StatisticsAnalysis;
import com.talsavia.ptsdk.core.EventMapper;
import com.talsavia.ptsdk.core.GrapeManager;
import com.talsavia.ptsdk.core.InputEventBuilder;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.common.GrapeInputEvent;
import com.talsavia.ptsdk.core.common.GrapeOriginalEvent;
import com.talsavia.ptsdk.core.device.MouseController;
import com.talsavia.ptsdk.core.translator.InputEventInjector;
import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Handles function keys; mMapping[2] selects the function.
 */
public class FunctionProcessor extends BaseEventProcessor {
	public static final String TAG="FunctionProcessor";
	public static final long LONG_CLICK_TIME_MS=900;
	public static final int FUNCTION_MOUSE_SWITCH=1;
	public static final int FUNCTION_MOUSE_CLICK=2;
	public static final int FUNCTION_MENU=3;
	public static final int FUNCTION_HELP_LAYOUT_SWITCH=4;
	private static FunctionProcessor mInstance;
	private MenuRunnable mMenuRunnable;
	private MouseController mMouseController;
	
	private FunctionProcessor(){
		mMenuRunnable=new MenuRunnable();
		mMouseController=MouseController.getInstance();
	}
	
	public static FunctionProcessor getInstance(){
		if(mInstance==null){
			mInstance=new FunctionProcessor();
		}
		return mInstance;
	}

	@Override
	public GrapeInputEvent doProcess() {
		GrapeInputEvent returnEvent=null;
		// only key events trigger functions
		if(mOriginalEvent.mType!=GrapeOriginalEvent.EVENT_TYPE_KEY){
			return null;
		}
		int action=mOriginalEvent.mAction;
		int functionID=mMapping[2];
		LogUtils.printSimpleLog(TAG,"Process Function, scr="+mMapping[0]+", dst="+mMapping[1]+", FunctionID="+mMapping[2]);
		switch(functionID){
		case FUNCTION_MENU:
			showMenuShort();
			break;
		case FUNCTION_HELP_LAYOUT_SWITCH:
			changeHelpLayoutStat();
			break;
		case FUNCTION_MOUSE_CLICK:
			// Both press and release are forwarded, so the click can be held for dragging.
			returnEvent=mouseClick(action);
			break;
		case FUNCTION_MOUSE_SWITCH:
			// Toggles on press only, so the release does not switch the mouse back.
			if(action==KeyEvent.ACTION_DOWN){
				changeMouseStat();
			}
			break;
		}
		return returnEvent;
	}
	
	/**
	 * A press schedules the menu after 900 ms. Releasing earlier clears mEnabled, which turns the
	 * pending run into a no-op, and sends a DPAD_CENTER press and release instead.
	 */
	private void showMenu(){
		if(!GlobalData.mGrapeMenuControler.getMenuStatus()){
			GrapeOriginalEvent goe=mOriginalEvent;
			if(goe.mAction==KeyEvent.ACTION_DOWN){
				if(!mMenuRunnable.mEnabled){
					mMenuRunnable.mEnabled=true;
					GlobalData.mUIHandler.postDelayed(mMenuRunnable, LONG_CLICK_TIME_MS);
				}
			}else{
				if(mMenuRunnable.mEnabled){
					mMenuRunnable.mEnabled=false;
					InputEventInjector.getInstance().injectKeyEvent(InputEventBuilder.createKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN));
					InputEventInjector.getInstance().injectKeyEvent(InputEventBuilder.createKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP));
				}
			}
		}
	}
	/**
	 * Same long-press logic as showMenu, with the action supplied by the caller.
	 */
	public void showMenuPublic(int keyaction){
		if(!GlobalData.mGrapeMenuControler.getMenuStatus()){
			if(keyaction==KeyEvent.ACTION_DOWN){
				if(!mMenuRunnable.mEnabled){
					mMenuRunnable.mEnabled=true;
					GlobalData.mUIHandler.postDelayed(mMenuRunnable, LONG_CLICK_TIME_MS);
				}
			}else{
				if(mMenuRunnable.mEnabled){
					mMenuRunnable.mEnabled=false;
					InputEventInjector.getInstance().injectKeyEvent(InputEventBuilder.createKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN));
					InputEventInjector.getInstance().injectKeyEvent(InputEventBuilder.createKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP));
				}
			}
		}
	}
	
	/**
	 * Opens the menu at once on press, running on the calling thread. This includes the runnable's
	 * 300 ms sleep.
	 */
	public void showMenuShort(){
		if(!GlobalData.mGrapeMenuControler.getMenuStatus()){
			GrapeOriginalEvent goe=mOriginalEvent;
			if(goe.mAction==KeyEvent.ACTION_DOWN){
				MenuRunnable runn=new MenuRunnable();
				runn.mEnabled=true;
				runn.run();
			}
		}
	}
	
	public void showMenuShortPublic(int keyaction){
		if(!GlobalData.mGrapeMenuControler.getMenuStatus()){
			if(keyaction==KeyEvent.ACTION_DOWN){
				MenuRunnable runn=new MenuRunnable();
				runn.mEnabled=true;
				runn.run();
			}
		}
	}
	
	/**
	 * With the tip setting on, tips show only while the key is held. Otherwise each press toggles
	 * them.
	 */
	private void changeHelpLayoutStat(){
		GrapeOriginalEvent goe=mOriginalEvent;
		if(GlobalData.mGrapeMenuControler.tipSettingStatus()){
			if(goe.mAction==KeyEvent.ACTION_DOWN){
				GlobalData.mGrapeMenuControler.showTipsByMouse(true);
			}else{
				GlobalData.mGrapeMenuControler.showTipsByMouse(false);
			}
		}else{
			if(goe.mAction==KeyEvent.ACTION_DOWN){
				if(GlobalData.mGrapeMenuControler.tipStatus()){
					GlobalData.mGrapeMenuControler.showTipsByMouse(false);
				}else{
					GlobalData.mGrapeMenuControler.showTipsByMouse(true);
				}
			}
		}
	}
	
	private GrapeInputEvent mouseClick(int action){
		MotionEvent[] event=mMouseController.postMouseClick(action);
		return new GrapeInputEvent(GrapeInputEvent.EVENT_TYPE_TOUCH_MULTI, event, null);
	}
	
	/**
	 * Mode 1 means mouse mode is on. Offsets reset to zero so the cursor does not keep drifting
	 * from the last stick value.
	 */
	private void changeMouseStat(){
		EventMapper em=EventMapper.getInstance();
		if(em.getRightStickConfigMode()==1){
			em.changeRightStickConfig(false);
			MouseProcessor.getInstance().setMouseData(0, 0);
			mMouseController.hideMouse();
			Toast.makeText(GlobalData.mCurActivity, "*** 鼠标已禁用 ***", Toast.LENGTH_SHORT).show();
		}else{
			mMouseController.showMouse();
			em.changeRightStickConfig(true);
			MouseProcessor.getInstance().setMouseData(0, 0);
			Toast.makeText(GlobalData.mCurActivity, "*** 鼠标已启用 ***", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	/**
	 * mEnabled makes a posted run do nothing once cancelled. It is cleared after running so the
	 * next press can schedule again.
	 */
	private class MenuRunnable implements Runnable{
		public boolean mEnabled=false;
		@Override
		public void run() {
			if(mEnabled){
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				GrapeManager.forceActvityPause();
				GrapeManager.forceActvityResume();
				GlobalData.mGrapeMenuControler.showGrapeMenue();
				StatisticsAnalysis.reportMenuOn();
				mEnabled=false;
			}
		}
		
	}
	
}
