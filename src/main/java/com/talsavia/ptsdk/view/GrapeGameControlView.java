/*
 * Draws a full-screen in-game menu on a fixed 1920x1080 coordinate grid and drives it from gamepad
 * keys and touches. All menu state sits in public static fields: the layer_one, layer_two and
 * layer_three flags pick the page, layer_one_id picks which second-level page, y is the highlight
 * bar's top and position is the highlighted row. onKeyDown and onTouchEvent (through handleEnter)
 * change that state and then send an empty message 0 through GrapeHandler, and onDraw reads the
 * state to paint the current page plus a bottom row of logo and controller slots. Closing the menu
 * also sends GrapeMsgCode.hideMenue and clears GrapeMenueControler.shoMenue.
 */
package com.talsavia.ptsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.talsavia.ptsdk.analyser.StatisticsAnalysis;
import com.talsavia.ptsdk.control.GrapeHandler;
import com.talsavia.ptsdk.control.GrapeMenueControler;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.core.device.InputDeviceManager;
import com.talsavia.ptsdk.util.GrapeLogger;
import com.talsavia.ptsdk.util.GrapeMsgCode;
import com.talsavia.ptsdk.util.GrapeOverallStatus;
import com.talsavia.ptsdk.util.GrapeShareprefence;

import java.util.ArrayList;

/**
 * 游戏菜单类，界面显示与按键响应
 */
public class GrapeGameControlView extends View {
	
	/**
	 * Tag passed to every GrapeLogger.printLog call in this view.
	 */
	private static final String TAG = "GrapeGameControlView";
	private static final String BAKGAME = "返回游戏";
	private static final String COLSEGAME = "结束游戏";
	private static final String BACK = "返回";
	/**
	 * Labels drawn on the settings page; the main menu's labels come from layer_one_data instead.
	 */
	private static final String OPERATIONDETAIL = "快速提示";
	private static final String SCREENNOTIFY = "左摇杆按下快速显示操作提示";
	private static final String ABOUTUS = "关于我们";
	private static final String SETTING = "功能设置";
	/**
	 * Opaque white, used for the title, items and divider, with alpha changed per draw through
	 * setAlpha.
	 */
	private static final int textColor = 0xffffffff;// 文字颜色
	private static final int bkColor = 0xffff00ff;// 背景图颜色

	/**
	 * Height of the highlight bar; it equals the 100 px step of y and the 100 px row spacing, so
	 * the bar covers exactly one row.
	 */
	private static final float bkHeight = 100;// 背景高度
	
	/**
	 * Sizes are in pixels of the 1920x1080 grid and shrink with the canvas scale in onDraw.
	 */
	private static final float layer_one_titileSize = 52;// 一级界面标题大小
	private static final float layer_one_contentSize = 40;// 一级界面内容大小
	
	private static final float layer_two_titleSize = 40;// 二级界面标题大小
	private static final float layer_two_contentSize = 40;// 二级界面内容大小
	private static final float layer_two_detailSize = 30;// 二级界面内容详细信息大小
	private static final float HANDLER_HEIGHT_ABOVE_BTOOM = 860f;// 手柄位置距离屏幕近距离处
	private static final float HANDLER_NAME_HEIGHT_ABOVE_BTOOM = 980f;// 手柄编号位置
	private static final float SCREEN_WEIGHT_HALF_SIZE = 960f;// 屏幕宽度的一半
	/**
	 * Asset paths handed to GrapeMenueControler.loadBitmapByName to get the icons.
	 */
	private static final String HANDLER_PATH = "ptsdk/i/g.p";// 手柄已连接
	private static final String HANDLER_PATH_NONE = "ptsdk/i/n.p";// 手柄未连接
	private static final String TIPS_PAHT = "ptsdk/i/tn.p";// 提示已打开
	private static final String TIPS_PAHT_NONE = "ptsdk/i/tf.p";// 提示已关闭
	private static final String ABOUT_PUTAO = "ptsdk/i/abt.p";// 葡萄关于
	private static final String PUTAOLOGO = "ptsdk/i/ptglg.p";// 葡萄标识
	
	/**
	 * Baseline y of the page titles.
	 */
	private static final int TitleStart = 130;// 标题的纵向位置
	public static String GameName = "葡萄游戏菜单";// 游戏名称
	/**
	 * Canvas scale used when GrapeOverallStatus.BIGSIZE is false: 1920 x 0.667 ≈ 1280 and 1080 x
	 * 0.667 ≈ 720, so the same layout fills a 1280x720 screen.
	 */
	private static final double highToLow = 0.667;
	public static int screen = 100;
	public static boolean screen_1080 = true;
	
	/**
	 * Only layer_one set is the main menu; only layer_two set is a second-level page chosen by
	 * layer_one_id; only layer_three set is the about page; all false means the menu is closed.
	 */
	public static boolean layer_one=false; // 第一层界面标识
	public static boolean layer_two=false; // 第二层界面标识
	public static boolean layer_three=false; // 第三层界面标识
	
	/**
	 * onDraw resets this to 0 while the main menu shows; 2 selects the help page and 3 the
	 * settings page.
	 */
	public static int layer_one_id=0; //第一层界面按键 
	public static int layer_two_id=0; //第二层界面按键 
	/**
	 * imgcount bounds the right key so img_id stays within 0..imgcount-1 as an index into
	 * imgarray.
	 */
	public static int imgcount = 0; // 二级界面帮助静态图片显示数量
	public static int img_id = 0; // 二级界面帮助静态图片id
	// 数据
	public static final String[] layer_one_data = new String[]{"返回游戏","结束游戏","查看帮助","功能设置"};//数据内容
	/**
	 * Filled the first time help is opened in handleEnter and then kept, so later visits reuse the
	 * same bitmaps.
	 */
	public static ArrayList<Bitmap> imgarray = null;
	/**
	 * Each flag chooses the connected or disconnected icon for one controller slot in the bottom
	 * row.
	 */
	public static boolean P1=false;
	public static boolean P2=false;
	public static boolean P3=false;
	public static boolean P4=false;
	public static boolean function_setting = false; //是否开启功能设置	

	/**
	 * Top of the highlight bar; it starts at 200 and moves in steps of 100, so row k has its bar
	 * at 200 + 100k and y stays in step with position.
	 */
	public static int y=200;
	/**
	 * Number of rows, set by onDraw (4 on the main menu, 5 on settings) and used as the upper cap
	 * for position.
	 */
	public static int count=0;
	public static int position=0;
	
	private Paint paint = null;
	private static int drawid = 1;

	public GrapeGameControlView(Context context) {
		super(context);
	}
	
	public GrapeGameControlView(Context context, GrapeHandler handler) {
		super(context);
	}
	
	/**
	 * Paints in this order: optional scale, then the active page, then (except on the help page)
	 * the logo and four controller slots.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new Paint each frame, so alpha, size and alignment left over from a previous frame
		// never carry over.
		paint = new Paint();
		
		// Scaling comes first so every hard-coded coordinate below stays in 1920x1080 units.
		if(!GrapeOverallStatus.BIGSIZE){
			 canvas.scale((float)highToLow,(float)highToLow);
		}
		
		// Turns on anti-aliasing and bitmap filtering for all later draws, including the scaled
		// ones.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		
		//--------------------------第一层界面--------------
		if( layer_one&&!layer_two){
			// Re-set on every draw of the main menu, so coming back from a second-level page
			// restores 4 rows and layer_one_id 0.
			count=layer_one_data.length;
			layer_one_id=0;
			paint.setColor(Color.rgb(108, 17, 166));
			paint.setTextAlign(Paint.Align.CENTER);
			// 绘制选中矩形背景
			canvas.drawRect(0, y, 1920, y + bkHeight, paint);

			// 绘制背景
			paint.setColor(Color.rgb(41, 42, 43));
			// The background is painted above and below the bar rather than over it, so the purple
			// bar stays visible.
			canvas.drawRect(0, 0, 1920, y, paint);
			canvas.drawRect(0, y + bkHeight, 1920, 1080, paint);
			
			paint.setColor(textColor);
			// 分割线不能超过 y=1080，显示异常
			paint.setStrokeWidth(1);
			// Alpha 30 of 255 makes the divider at y 830 faint; it sits just above the bottom row
			// at 860.
			paint.setAlpha(30);
			// 线条颜色,暂定
			paint.setColor(textColor);
			paint.setStrokeWidth(1);
			paint.setAlpha(30);
			
			// 绘制分割线
			canvas.drawLine(30, 830, 1890, 830, paint);
		    // 绘制标题
			paint.setColor(textColor);
			paint.setAlpha(255);
			paint.setColor(textColor);
			paint.setTextSize(layer_one_titileSize);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(GameName, getTitleLocation(1920), TitleStart, paint);
			// 绘制菜单项
			paint.setAlpha(255);
			paint.setTextSize(layer_one_contentSize);
			// Row i has its baseline at 267 + 100i, inside the bar span 200 + 100i to 300 + 100i;
			// with CENTER alignment, x is 960 minus half the first label's length, e.g. 960 - 4/2
			// = 958.
			int start = 267;
			for (int i = 0; i < layer_one_data.length; i++) {
				canvas.drawText(layer_one_data[i], 960 - layer_one_data[0].length()/2, i * 100 + start, paint);
			}
		}
		
		//--------------------------第二层界面，帮助和功能设置类型--------------
		if(!layer_one&&layer_two){
			//-------------------------帮助界面内容-------------
			if(layer_one_id==2){
				// 绘制背景
				paint.setColor(Color.rgb(40, 42, 44));
				// The help page is a solid background with the current help image drawn at the
				// origin at alpha 200.
				canvas.drawRect(0, 0, 1920, 1080, paint);
				paint.setAlpha(200);
				if(imgarray!=null&&imgarray.size()!=0){
					canvas.drawBitmap(imgarray.get(img_id), 0, 0, paint);
					
				}
            }

			
			
			//-------------------------功能设置界面内容-------------
			if(layer_one_id==3){
				
				// The down key stops once y passes 300, so the bar reaches at most 400 and
				// position at most 2, matching the three settings cases in handleEnter; the cap of
				// 5 is never reached here.
				count=5;
				paint.setColor(Color.rgb(108, 17, 166));
				paint.setTextAlign(Paint.Align.CENTER);
				// 绘制选中矩形背景
				canvas.drawRect(0, y, 1920, y + bkHeight, paint);

			    //绘制主界面
				paint.setColor(Color.rgb(41, 42, 43));
				canvas.drawRect(0, 0, 1920, y, paint);
				canvas.drawRect(0, y + bkHeight, 1920, 1080, paint);
			    //绘制分割线
				paint.setColor(textColor);
				// 分割线不能超过 y=1080，显示异常
				paint.setStrokeWidth(1);
				paint.setAlpha(30);
				// 线条颜色,暂定
				paint.setColor(textColor);
				paint.setStrokeWidth(1);
				paint.setAlpha(30);				
				// 绘制分割线
				canvas.drawLine(30, 830, 1890, 830, paint);
				// 绘制主界面标题--------------------------
				paint.setColor(textColor);
				paint.setAlpha(255);
				paint.setColor(textColor);
				paint.setTextSize(layer_one_titileSize);
				paint.setTextAlign(Paint.Align.RIGHT);
				// Right-aligned breadcrumb: with SETTING at 4 characters and the default
				// 6-character GameName, the title ends at 960 - 120 - 6 - 50 = 784 and SETTING
				// ends at 956.
				canvas.drawText(GameName, 960-SETTING.length()*30-GameName.length()-50, TitleStart, paint);
				//绘制二级界面标题
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setTextSize(layer_two_titleSize);
				canvas.drawText(SETTING, 960-SETTING.length(), TitleStart, paint);
				
				//绘制二级界面内容
				paint.setColor(textColor);
				paint.setAlpha(255);
				paint.setTextSize(layer_two_contentSize);
                paint.setTextAlign(Paint.Align.RIGHT);
				// Rows end near x 960 with baselines 247, 367 and 467, inside bars with tops 200,
				// 300 and 400; the hint line at 282 sits under the first row at half alpha.
				canvas.drawText(OPERATIONDETAIL, 960-OPERATIONDETAIL.length(), 247, paint);
				//详细介绍"左摇杆按下快速显示操作提示":
				paint.setTextSize(25);
				paint.setAlpha(125);
				paint.setTextSize(layer_two_detailSize);
				canvas.drawText(SCREENNOTIFY, 960-SCREENNOTIFY.length(), 282, paint);
				
				paint.setAlpha(255);
				paint.setTextSize(layer_two_contentSize);
				canvas.drawText(ABOUTUS, 960-OPERATIONDETAIL.length(), 367, paint);		
				paint.setTextSize(25);
				paint.setAlpha(255);
				paint.setTextSize(layer_two_contentSize);
				canvas.drawText(BACK, 960-OPERATIONDETAIL.length(), 417+50, paint);
				paint.setTextAlign(Paint.Align.LEFT);
				// Read on every draw, so a toggle made in handleEnter shows on the next draw.
				boolean tipopen = GrapeMenueControler.getSharePreference(GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.function_setting_operation_tipopen);
				GrapeLogger.printLog(TAG,"===chek tip open===="+tipopen);
				if(tipopen){
					//绘制开启标识
					Bitmap on = GrapeMenueControler.loadBitmapByName(TIPS_PAHT);
					// The on or off icon goes at x 960, just right of the right-aligned labels.
					canvas.drawBitmap(on, 960, 215, paint);
				}else{
					//绘制关闭标识
					Bitmap off = GrapeMenueControler.loadBitmapByName(TIPS_PAHT_NONE);
					canvas.drawBitmap(off, 960, 215, paint);
				}
			}
		}
		
		// About page, opened from settings row 1 and closed by the back key.
		if(!layer_one&&!layer_two&&layer_three){
			//三级界面
			GrapeLogger.printLog(TAG, " the page view is :" 
					+ layer_one + ":" + layer_two + ":" + layer_three);
			paint.setColor(Color.rgb(40, 42, 44));
			canvas.drawRect(0, 0, 1920, 1080, paint);
			
			paint.setColor(textColor);
			// 分割线不能超过 y=1080，显示异常
			paint.setStrokeWidth(1);
			paint.setAlpha(30);
			// 线条颜色,暂定
			paint.setColor(textColor);
			paint.setStrokeWidth(1);
			paint.setAlpha(30);
			
			// 绘制分割线
			canvas.drawLine(30, 830, 1890, 830, paint);
		    // 绘制标题
			paint.setColor(textColor);
			paint.setAlpha(255);
			paint.setColor(textColor);
			paint.setTextSize(layer_one_titileSize);
			paint.setTextAlign(Paint.Align.RIGHT);
			
			//绘制清晰的关于标识
			
			Bitmap aboutBitmap = GrapeMenueControler.loadBitmapByName(ABOUT_PUTAO);
			GrapeLogger.printLog(TAG," about bitmap is :" +aboutBitmap);
			// The about bitmap is drawn only when loading returned non-null.
			if(aboutBitmap!=null)
			    canvas.drawBitmap(aboutBitmap, 715, 150, paint);
		}
		
		// 绘制手柄图标及编号显示---------------
		if (!layer_one&&layer_two&&layer_one_id==2) {
			return;
		}
			
		paint.setAlpha(255);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(layer_two_detailSize);
		// 绘制葡萄logo图标
		Bitmap pt_glg = GrapeMenueControler.loadBitmapByName(PUTAOLOGO);
		// Logo at x 100 in the same band (y 860) as the controller icons.
		canvas.drawBitmap(pt_glg, 100, 860, paint);
		// 绘制手柄图标
		String p1 = "P1";
		if (P1) {
			Bitmap g = GrapeMenueControler.loadBitmapByName(HANDLER_PATH);
			canvas.drawBitmap(g, 660, 860, paint);
		} else {
			Bitmap n = GrapeMenueControler.loadBitmapByName(HANDLER_PATH_NONE);
			canvas.drawBitmap(n, 660, 860, paint);
		}
		canvas.drawText(p1, 660 + p1.length() / 2 + 50, 995, paint);

		String p2 = "P2";
		if (P2) {
			Bitmap g = GrapeMenueControler
					.loadBitmapByName(HANDLER_PATH);
			canvas.drawBitmap(g, 660 + 200, 860, paint);
		} else {
			Bitmap n = GrapeMenueControler
					.loadBitmapByName(HANDLER_PATH_NONE);
			canvas.drawBitmap(n, 660 + 200, 860, paint);
		}
		canvas.drawText(p2, 660 + 200 + p2.length() / 2 + 50, 995, paint);

		String p3 = "P3";
		if (P3) {
			Bitmap g = GrapeMenueControler
					.loadBitmapByName(HANDLER_PATH);
			canvas.drawBitmap(g, 660 + 400, 860, paint);
		} else {
			Bitmap n = GrapeMenueControler
					.loadBitmapByName(HANDLER_PATH_NONE);
			canvas.drawBitmap(n, 660 + 400, 860, paint);
		}
		canvas.drawText(p3, 660 + 400 + p3.length() / 2 + 50, 995, paint);

		String p4 = "P4";
		if (P4) {
			Bitmap g = GrapeMenueControler
					.loadBitmapByName(HANDLER_PATH);
			canvas.drawBitmap(g, 660 + 600, 860, paint);
		} else {
			Bitmap n = GrapeMenueControler
					.loadBitmapByName(HANDLER_PATH_NONE);
			canvas.drawBitmap(n, 660 + 600, 860, paint);
		}
		canvas.drawText(p4, 660 + 600 + p4.length() / 2 + 50, 995, paint);
	}

	private float getTitleLocation(int width) {
		// Integer arithmetic: for width 1920 and a 6-character name this gives 960 - 3 = 957, an
		// offset counted in characters rather than pixels.
		return width / 2 - GameName.length() / 2;
	}
	
	// 按键控制	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled; auto-repeats skip every branch but still return true.
		if (event.getRepeatCount() == 0) {
			// A result of -1 means no mapping, so the raw key code is used.
			int mappedCode = InputDeviceManager.getInstance().mapKeySmartly(event);
			if(mappedCode==-1)
			    mappedCode = event.getKeyCode();
			 
			int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN) {
				
				if (KeyEvent.KEYCODE_DPAD_DOWN == mappedCode) {
					GrapeLogger.printLog(TAG, "  KeyEvent.ACTION_DOWN: "+mappedCode+"--layer_one----"+layer_one+"--layer_two---"+layer_two+"--position---"+position);
					if(layer_one&&!layer_two){
						// The limit is 4 x 100 + 200 - 200 = 400, so y moves 200 → 300 → 400 → 500
						// and stops, giving bars for all four items and position up to 3.
						if(y>layer_one_data.length*100+200-200){
							
						}else{
							GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
							y=y+100;
							if(position < count-1)
							position+=1;
							GrapeLogger.printLog(TAG, "-------------KEYCODE_DPAD_DOWN------- ===--"+position);
						}
					}
					if(!layer_one&&layer_two&&layer_one_id==3){
						// The limit of 300 lets y reach 400, giving three settings rows.
						if(y>300){
							
						}else{
							GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
							y=y+100;
							if(position < count-1)
							position+=1;
							GrapeLogger.printLog(TAG, "-------------KEYCODE_DPAD_DOWN------- ===--"+position);
						}
					}
				}
				if (KeyEvent.KEYCODE_DPAD_UP == mappedCode) {
					GrapeLogger.printLog(TAG, "  KeyEvent.KEYCODE_DPAD_UP: "+mappedCode+"--layer_one----"+layer_one+"--layer_two---"+layer_two+"--position---"+position);
					if(layer_one&&!layer_two){
						// At y 200 the bar is on the first row and cannot move up.
						if(y<300){
							
						}else{
							GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
							y=y-100;
							if(position > 0)
							position-=1;
							GrapeLogger.printLog(TAG, "-------------KEYCODE_DPAD_UP------- ===--"+position);
						}
					}
					
					if(!layer_one&&layer_two&&layer_one_id==3){
						if(y<300){
							
						}else{
							GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
							y=y-100;
							if(position > 0)
							position-=1;
							GrapeLogger.printLog(TAG, "-------------KEYCODE_DPAD_UP------- ===--"+position);
						}
					}
				}
				
				// 左键点击
				if (KeyEvent.KEYCODE_DPAD_LEFT == mappedCode) {
					// Left and right page the help images only; message 0 is sent only when img_id
					// actually changes.
					if(!layer_one&&layer_two&&layer_one_id==2){
						if(img_id>0){
							img_id--;
							GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
						}
					}
				}

				// 右键点击
				if (KeyEvent.KEYCODE_DPAD_RIGHT == mappedCode) {
					if(!layer_one&&layer_two&&layer_one_id==2){
						if(img_id<imgcount-1){
							img_id++;
							GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
						}
					}
				}
				
				
				// Checked in order: help page and settings page go back to the main menu, the main
				// menu closes, another second-level page closes, and the about page goes back to
				// settings.
				if (KeyEvent.KEYCODE_BACK ==mappedCode||KeyEvent.KEYCODE_ESCAPE==mappedCode||KeyEvent.KEYCODE_BUTTON_SELECT==mappedCode) {
					if(!layer_one&&layer_two&&layer_one_id==2){
						layer_one_id=1;
						layer_one=true;
						layer_two=false;
						position=0;
						y=200;
						img_id = 0;
						GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
						return true;
					}else if(!layer_one&&layer_two&&layer_one_id==3){
						layer_one_id=1;
						layer_one=true;
						layer_two=false;
						position=0;
						y=200;
						GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
						return true;
					}else if(layer_one&&!layer_two){
						layer_one_id=1;
						layer_one=false;
						layer_two=false;
						position=0;
						y=200;
						// Leaving the menu from the main page: the hide message is sent after the
						// redraw, and menu-off is reported only on this path.
						GrapeMenueControler.shoMenue=false;
						// This path checks function_handler_operation_tipopen before adding config
						// tips, while the branch below checks function_setting_operation_tipopen.
						boolean handlermodelopen= GrapeMenueControler.getSharePreference(
								GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.function_handler_operation_tipopen);
						if(handlermodelopen){
							GrapeMenueControler.getGrapeMenueControler().addConfigTips(GrapeMenueControler.gamenm);
						}
						GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
						GrapeHandler.getGrapeHandler().sendEmptyMessage(GrapeMsgCode.hideMenue);
						StatisticsAnalysis.reportMenuOff();//上报菜单退出时间
						return true;
					}else if(!layer_one&&layer_two){
						layer_one_id=1;
						layer_one=false;
						layer_two=false;
						position=0;
						y=200;
						GrapeMenueControler.shoMenue=false;
						boolean tipopen= GrapeMenueControler.getSharePreference(
								GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.function_setting_operation_tipopen);
						if(tipopen){
							GrapeMenueControler.getGrapeMenueControler().addConfigTips(GrapeMenueControler.gamenm);
						}
						GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
						GrapeHandler.getGrapeHandler().sendEmptyMessage(GrapeMsgCode.hideMenue);
						return true;
					}else if(!layer_one&&!layer_two&&layer_three){
						//回退关于页面
						layer_two_id=1;
						// layer_one_id is left unchanged (still 3), so the settings page shows
						// again with the first row highlighted.
						layer_one=false;
						layer_two=true;
						layer_three=false;
						position=0;
						y=200;
						GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
						return true;
					}
					
				}

				// Any of these confirm keys acts on the highlighted row through handleEnter, whose
				// result is returned.
				if (KeyEvent.KEYCODE_BUTTON_X == mappedCode // 确认类按键
						|| KeyEvent.KEYCODE_ENTER == mappedCode
						|| KeyEvent.KEYCODE_BUTTON_A == mappedCode
						|| KeyEvent.KEYCODE_BUTTON_B == mappedCode
						|| KeyEvent.KEYCODE_BUTTON_Y == mappedCode
						|| KeyEvent.KEYCODE_DPAD_CENTER == mappedCode
						|| KeyEvent.KEYCODE_BUTTON_START == mappedCode
						|| KeyEvent.KEYCODE_BUTTON_1 == mappedCode
						|| KeyEvent.KEYCODE_BUTTON_2 == mappedCode
						|| KeyEvent.KEYCODE_BUTTON_3 == mappedCode
						|| KeyEvent.KEYCODE_BUTTON_4 == mappedCode) {
					
					GrapeLogger.printLog(TAG,"  KeyEvent.KEYCODE_ENTER: "+mappedCode+"--layer_one----"+layer_one+"--layer_two---"+layer_two+"--position---"+position);
					return handleEnter();
				}
			}
		}
		// Every key reaching here is consumed, including keys with no branch.
		return true;
	}
	
	/**
	 * 处理Enter按钮
	 * @return  
	 */
	boolean handleEnter() {
		
		//----------------------按键触发位置
		if(layer_one&&!layer_two){
			//点击第一层界面 返回继续游戏
			if(position==0){
				// Resuming matches the main-menu back-key exit, except that layer_one_id becomes 0
				// and menu-off is not reported.
				layer_one_id=0;
				layer_one=false;
				layer_two=false;
				position=0;
				y=200;
				GrapeMenueControler.shoMenue=false;
				boolean handlermodelopen= GrapeMenueControler.getSharePreference(
								GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.function_handler_operation_tipopen);
				if(handlermodelopen){
					GrapeMenueControler.getGrapeMenueControler().addConfigTips(GrapeMenueControler.gamenm);
				}
				GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
				GrapeHandler.getGrapeHandler().sendEmptyMessage(GrapeMsgCode.hideMenue);
				return true;
			}
			//结束游戏
			if(position==1){
				// Exit reports the event, shows a toast and posts System.exit(0) on
				// GlobalData.mUIHandler 1200 ms later; the menu flags stay as they are and the
				// method falls through to return true.
				StatisticsAnalysis.reportGameExit("menu");//上报游戏退出时间
				Toast.makeText(GlobalData.mCurActivity, "正在结束游戏...", Toast.LENGTH_SHORT).show();
				GlobalData.mUIHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.exit(0);
					}
				}, 1200);
			}
			//进入第二层帮助界面
			if(position==2){
				//检查帮助图片是否存在
				
				if(imgarray==null){
					 // Custom help images come first; getDefaultImage is used when they are null
					 // or empty. If neither yields images, imgarray stays null and the page does
					 // not open.
					 ArrayList<Bitmap> bitmaparray = GrapeMenueControler.getBitmapImage();
					 if(bitmaparray==null||bitmaparray.size()==0){
						 bitmaparray = GrapeMenueControler.getDefaultImage();
						 imgcount = bitmaparray.size();
					 }
					
					if(bitmaparray!=null&&bitmaparray.size()>0){
						imgarray = bitmaparray;
						imgcount = bitmaparray.size();
					}
				}
				
				// The help page opens only with at least one image, so the onDraw index img_id 0
				// is valid.
				if(imgarray!=null&&imgarray.size()>0){
					layer_one_id=2;
					layer_one=false;
					layer_two=true;
					position=0;
					y=200;
					GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
					StatisticsAnalysis.reportHelpView();
					return true;
				}
			}
			//进入第二层-功能设置界面
			if(position==3){
				// Opens settings with the first row (tip toggle) highlighted; onDraw then sets
				// count to 5.
				layer_one_id=3;
				layer_two=true;
				layer_one=false;
				position=0;
				y=200;
				GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
				StatisticsAnalysis.reportSetupView();
				return true;
			}
		}
		
		//--------------------二级界面确认按键----------------
		if(!layer_one&&layer_two){
			GrapeLogger.printLog(TAG, "  !GrapeGameControlView.layer_one&&GrapeGameControlView.layer_two ");
			
			// Confirm on a help image goes back to the main menu; layer_one_id stays 2 until the
			// main menu's next draw resets it to 0.
			if(layer_one_id==2){
				//内容界面则回退第一个界面
				layer_one=true;
				layer_two=false;
				position=0;
				y=200;
				GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
			}
			if(layer_one_id==3){
				// Row 0 flips the stored tip preference; onDraw reads it again, so the icon
				// changes after message 0.
				if(position==0){
					
					layer_one=false;
					layer_two=true;
					position=0;
					y=200;
					boolean tipopen= GrapeMenueControler.getSharePreference(
									GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.function_setting_operation_tipopen);
					if(tipopen){
						GrapeLogger.printLog(TAG, "  close tipopen ");
						//开启-》关闭
						GrapeMenueControler.setSharepreference(
									GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.function_setting_operation_tipopen, false);
					}else{
						GrapeLogger.printLog(TAG, "  open tipopen ");
						//关闭-》开启
						GrapeMenueControler.setSharepreference(
									GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.function_setting_operation_tipopen, true);
					}
					GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
				}else 
					if(position==1){
					// 关于我们页面
					GrapeLogger.printLog(TAG, " in setting page on click about sdk");
					// Row 1 switches to the about page; layer_one_id stays 3, so going back
					// returns to settings.
					GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
					layer_one=false;
					layer_two=false;
					layer_three=true;
					position=0;
					y=200;
				}else if(position==2){
					// Row 2 returns to the main menu with the first row highlighted.
					GrapeLogger.printLog(TAG, " in setting page on click return");
					GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
					layer_one=true;
					layer_two=false;
					position=0;
					y=200;
				}
			}
		}
		
		// Also reached when no branch matched, e.g. on a closed menu, so callers always get true.
		return true;
	}
	
	/**
	 * 处理触屏事件
	 * @param event 点击事件
	 * @return true：处理成功
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down acts like a confirm key on the highlighted row; the touch position is not
		// used, and other touch actions are consumed without effect.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return handleEnter();
		}
		return true;
	}
	
}
