package com.talsavia.ptsdk.core.device;

import android.app.Activity;
import android.app.Service;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talsavia.ptsdk.core.AppConfig;
import com.talsavia.ptsdk.core.InputEventBuilder;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.common.GrapeCode;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResourceUtils;

/**
 * Single shared cursor overlay. Its screen position lives only in mCursorViewParams.x/y, in pixels
 * from the top-left corner.
 */
public class MouseController {
	private static final String TAG="MouseController";
	private static MouseController mInstance;
	private static int MARGIN=30;
	private MouseControllerHandler mHandler;
	private boolean mIsMouseShowing;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mCursorViewParams;
	private ImageView mCursorView;
	
	private int mResX;
	private int mResY;
	
	private boolean mLastShowingStat=true;
	private int mMouseClickStat=-1;
	
	
	private MouseController(){
		
	}
	
	public static MouseController getInstance(){
		if(mInstance==null){
			mInstance=new MouseController();
		}
		return mInstance;
	}
	
	/**
	 * Only the first call builds anything. Later calls keep the first Activity's handler and
	 * window manager, even if a different Activity is passed.
	 */
	public void initMouseView(Activity context){
		if(mCursorView==null){
			mHandler=new MouseControllerHandler(context);
			mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Service.WINDOW_SERVICE);
			mCursorView=new ImageView(context);
			mCursorView.setImageBitmap(ResourceUtils.getResourceBitmap(context, GlobalData.ReourceFile.CURSOR));
			WindowManager.LayoutParams layoutParam1=new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			mCursorView.setLayoutParams(layoutParam1);
			mCursorView.setFocusable(false);
			mCursorView.setFocusableInTouchMode(false);
			// The overlay takes neither touches nor focus, so real input still reaches the window
			// underneath it.
			mCursorViewParams=new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.RGBA_8888);
			// With LEFT|TOP gravity, x/y are absolute offsets from the top-left corner. These are
			// the same coordinates used for the synthesized touches.
			mCursorViewParams.gravity = Gravity.LEFT|Gravity.TOP;
			
			mIsMouseShowing=false;
			
			DisplayMetrics dm=new DisplayMetrics();
			mWindowManager.getDefaultDisplay().getMetrics(dm);
			mResX=dm.widthPixels;
			mResY=dm.heightPixels;	
			
			// The cursor starts at the screen centre, e.g. (960, 540) on a 1920x1080 display.
			mCursorViewParams.x=mResX/2;
			mCursorViewParams.y=mResY/2;
		}
	}
	
	/**
	 * The mIsMouseShowing guard keeps the view from being added to the window manager twice.
	 */
	public void showMouse(){
		if(!mIsMouseShowing){
			mWindowManager.addView(mCursorView, mCursorViewParams);
		}
		mIsMouseShowing=true;
	}
	
	/**
	 * The view is removed only if it was added, so calling this twice is harmless.
	 */
	public void hideMouse(){
		if(mIsMouseShowing){
			mWindowManager.removeView(mCursorView);
		}
		mIsMouseShowing=false;
	}
	
	/**
	 * Show and hide run on the handler's thread. initMouseView must have run first, or mHandler is
	 * null.
	 */
	public void postShowMouse(){
		mHandler.sendEmptyMessage(MouseControllerHandler.MSG_UPDATE_MOUSE_SHOW);
	}
	
	public void postHideMouse(){
		mHandler.sendEmptyMessage(MouseControllerHandler.MSG_UPDATE_MOUSE_HIDE);
	}
	
	public boolean isShowing(){
		return mIsMouseShowing;
	}
	
	public void setLastShowStatus(boolean laststat){
		mLastShowingStat=laststat;
	}
	
	public boolean isLastShowing(){
		return mLastShowingStat;
	}
	
	/**
	 * The offset is relative and ignored while hidden. x stays within [0, mResX-MARGIN], e.g.
	 * width 1920 with x 1900 and offset +50 gives 1890.
	 */
	public void postUpdateMouse(int offsetx, int offsety){
		if(mIsMouseShowing){
			int xt=mCursorViewParams.x+offsetx;
			int yt=mCursorViewParams.y+offsety;
			if(xt<0){
				mCursorViewParams.x=0;
			}else if(xt>mResX-MARGIN){
				mCursorViewParams.x=mResX-MARGIN;
			}else{
				mCursorViewParams.x=xt;
			}
			
			if(yt<0){
				mCursorViewParams.y=0;
			}else if(yt>mResY){
				mCursorViewParams.y=mResY-5;
			}else{
				mCursorViewParams.y=yt;
			}
			// The window update and any drag touch are done on the handler thread.
			mHandler.sendEmptyMessage(MouseControllerHandler.MSG_UPDATE_MOUSE_MOVE);
		}
	}
	
	/**
	 * The stored state decides what the next cursor move sends: a drag, one release, or nothing.
	 */
	public MotionEvent[] postMouseClick(int actionStat){
		mMouseClickStat=actionStat;
		return InputEventBuilder.createMutilTouchEvent(GrapeCode.GPCODE_AXIS_ZR, mCursorViewParams.x, mCursorViewParams.y, actionStat);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that calls initMouseView.
	 */
	private class MouseControllerHandler extends Handler{
		public static final int MSG_UPDATE_MOUSE_MOVE=1;
		public static final int MSG_UPDATE_MOUSE_CLICK=2;
		public static final int MSG_UPDATE_MOUSE_SHOW=3;
		public static final int MSG_UPDATE_MOUSE_HIDE=4;
		private Activity mActivity;
		
		public MouseControllerHandler(Activity activity){
			super();
			mActivity=activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_UPDATE_MOUSE_MOVE:
				try{
					// A failed layout update is only logged, so the drag or release below is still
					// sent.
					mWindowManager.updateViewLayout(mCursorView, mCursorViewParams);
				}catch(Exception e){
					e.printStackTrace();
				}
				// While the button is held, every cursor move becomes an ACTION_MOVE at the new
				// position.
				if(mMouseClickStat==MotionEvent.ACTION_DOWN){
					MotionEvent btn=InputEventBuilder.createTouchEvent(mCursorViewParams.x, mCursorViewParams.y, MotionEvent.ACTION_MOVE);
					// Normal apps get the touch dispatched to the current activity; other app
					// types go through the injector.
					if(AppConfig.mAppType==AppConfig.APP_TYPE_NORMAL){
						GlobalData.mCurActivity.dispatchTouchEvent(btn);
					}else{
						GlobalData.mInputEventInjector.injectTouchEvent(btn);
					}
				}else if(mMouseClickStat==MotionEvent.ACTION_UP){
					MotionEvent btnup=InputEventBuilder.createTouchEvent(mCursorViewParams.x, mCursorViewParams.y, MotionEvent.ACTION_UP);
					if(AppConfig.mAppType==AppConfig.APP_TYPE_NORMAL){
						GlobalData.mCurActivity.dispatchTouchEvent(btnup);
					}else{
						GlobalData.mInputEventInjector.injectTouchEvent(btnup);
					}
					mMouseClickStat=-1;
				}
				break;
			case MSG_UPDATE_MOUSE_CLICK:
				// msg.obj must be a MotionEvent. Only its raw position and action are copied into
				// the new touch.
				MotionEvent me=(MotionEvent)msg.obj;
				LogUtils.printSimpleLog(TAG, "Mouse Click:"+me.getRawX()+","+me.getRawY()+","+me.getAction());
				if(AppConfig.mAppType==AppConfig.APP_TYPE_NORMAL){
					mActivity.dispatchTouchEvent(InputEventBuilder.createTouchEvent((int)me.getRawX(), (int)me.getRawY(), me.getAction()));
				}else{
					GlobalData.mInputEventInjector.injectTouchEvent(InputEventBuilder.createTouchEvent((int)me.getRawX(), (int)me.getRawY(), me.getAction()));
				}
				break;
			case MSG_UPDATE_MOUSE_SHOW:
				showMouse();
				break;
			case MSG_UPDATE_MOUSE_HIDE:
				hideMouse();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
			
		}
		
	}
}
