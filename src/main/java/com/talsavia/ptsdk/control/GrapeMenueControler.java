/*
 * Holds one process-wide controller for the in-game menu and the key-tips overlay.
 * setGrapeMenueControler creates it and binds it to an activity and a window manager; until then
 * getGrapeMenueControler returns null and the static helpers have no context. Menu requests flip
 * the static shoMenue flag at once and post a message to GrapeHandler, which reads the
 * package-private view, params and window manager to add, remove or redraw the menu on the main
 * looper. The tips overlay is added and removed directly, on the calling thread.
 */
package com.talsavia.ptsdk.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.util.GrapeMsgCode;
import com.talsavia.ptsdk.util.GrapeOverallStatus;
import com.talsavia.ptsdk.util.GrapeShareprefence;
import com.talsavia.ptsdk.utils.ResourceUtils;
import com.talsavia.ptsdk.view.GrapeGameControlView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The one game menu and key tips controller, bound to the current activity and its window.
 */
public class GrapeMenueControler {
	private static final String TAG = "GrapeMenueControler";
	private static GrapeMenueControler mGrapeMenueControler;
	/**
	 * Static so that the static preference and asset helpers can use it; it is null until
	 * setGrapeMenueControler has run.
	 */
	private static Context mAppContext;

	/**
	 * Set when a show or hide is requested, before GrapeHandler has changed the window. Because it
	 * is static, it outlives any single activity.
	 */
	public static boolean shoMenue = false;
	public static String gamenm;

	private Activity mActivity;
	/**
	 * Package-private because GrapeHandler reads these three fields directly.
	 */
	WindowManager mWindowManager;
	GrapeGameControlView mMenueView;
	WindowManager.LayoutParams mMenueParams;

	private ImageView mTipsView;
	private WindowManager.LayoutParams mTipsParams;
	private boolean mTipShowing = false;

	private GrapeMenueControler() {
		// The menu params lack the tips' not-touchable and not-focusable flags, so the menu takes
		// input and focus.
		mMenueParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
		// The tips only cover the game: touches and focus stay with the window underneath.
		mTipsParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
	}

	public static void setGrapeMenueControler(Activity activity, Context appContext, WindowManager windowManager) {
		if (mGrapeMenueControler == null) {
			mGrapeMenueControler = new GrapeMenueControler();
		}
		GrapeMenueControler controler = mGrapeMenueControler;
		mAppContext = appContext;
		// The window manager is replaced on every call, but the menu view is rebuilt only for a
		// new activity. The tips view is then dropped so that the next show builds it on that
		// activity, and mTipShowing is reset without removing any old tips view.
		controler.mWindowManager = windowManager;
		if (controler.mActivity != activity) {
			controler.mActivity = activity;
			controler.mMenueView = new GrapeGameControlView(activity, GrapeHandler.getGrapeHandler());
			controler.mMenueView.setFocusable(true);
			controler.mMenueView.setFocusableInTouchMode(true);
			controler.mTipsView = null;
			controler.mTipShowing = false;
		}

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// BIGSIZE is true only when width and height both reach their thresholds; one large side
		// is not enough.
		GrapeOverallStatus.BIGSIZE = dm.widthPixels >= GrapeOverallStatus.NEAR_WIDTH_1080
				&& dm.heightPixels >= GrapeOverallStatus.NEAR_HEIGHT_1080;
	}

	public static GrapeMenueControler getGrapeMenueControler() {
		return mGrapeMenueControler;
	}

	public void setPkgnm(String pkgnm) {
		gamenm = pkgnm;
	}

	public void setGameName(String name) {
		if (name != null) {
			GrapeGameControlView.GameName = name;
		}
	}

	/**
	 * Operation 2: the gamepad count changed, P1..P4 show the connected pads.
	 */
	public void dealOperation(int operation, int value) {
		// Example: a value of 3 turns P1 to P3 on and P4 off, and message 0 then makes
		// GrapeHandler redraw the view. Other operations are ignored.
		if (operation == 2) {
			GrapeGameControlView.P1 = value >= 1;
			GrapeGameControlView.P2 = value >= 2;
			GrapeGameControlView.P3 = value >= 3;
			GrapeGameControlView.P4 = value >= 4;
			GrapeHandler.getGrapeHandler().sendEmptyMessage(0);
		}
	}

	public boolean getMenuStatus() {
		return shoMenue;
	}

	/**
	 * Opens the menu on its main page, or closes it when it is shown.
	 */
	public void showGrapeMenue() {
		if (!shoMenue) {
			// Each opening starts on the first layer with the selection reset, wherever the menu
			// was last closed.
			GrapeGameControlView.layer_one = true;
			GrapeGameControlView.layer_two = false;
			GrapeGameControlView.layer_three = false;
			GrapeGameControlView.position = 0;
			GrapeGameControlView.y = 200;
			shoMenue = true;
			GrapeHandler.getGrapeHandler().sendEmptyMessage(GrapeMsgCode.showMenue);
		} else {
			shoMenue = false;
			GrapeHandler.getGrapeHandler().sendEmptyMessage(GrapeMsgCode.hideMenue);
		}
	}

	public static boolean getSharePreference(String name, String key) {
		// A missing file or key reads as false.
		return mAppContext.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void setSharepreference(String name, String key, boolean value) {
		mAppContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static Bitmap loadBitmapByName(String path) {
		try {
			InputStream is = mAppContext.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The help pages 1.p, 2.p, ... up to the first one missing.
	 */
	public static ArrayList<Bitmap> getBitmapImage() {
		ArrayList<Bitmap> images = new ArrayList<Bitmap>();
		Bitmap bitmap;
		// Names come from the list size, so loading stops at the first gap. With 1.p, 2.p and 4.p
		// present, two pages are returned; with none present, the list is empty.
		while ((bitmap = ResourceUtils.getResourceBitmap(mAppContext, (images.size() + 1) + ".p")) != null) {
			images.add(bitmap);
		}
		return images;
	}

	public static ArrayList<Bitmap> getDefaultImage() {
		ArrayList<Bitmap> images = new ArrayList<Bitmap>();
		Bitmap bitmap = ResourceUtils.getResourceBitmap(mAppContext, GlobalData.ReourceFile.HELP_DEFAULT_IMG);
		if (bitmap != null) {
			images.add(bitmap);
		}
		return images;
	}

	public boolean tipSettingStatus() {
		return getSharePreference(GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.function_setting_operation_tipopen);
	}

	public boolean tipStatus() {
		return mTipShowing;
	}

	public void showTipsByMouse(boolean show) {
		// Acts only on a change of state, so repeated calls do not add the tips view twice or
		// remove one that is not shown.
		if (show && !mTipShowing) {
			if (mTipsView == null) {
				// Built lazily on the bound activity. substring(1) drops the first character of
				// the configured name before the lookup.
				mTipsView = new ImageView(mActivity);
				mTipsView.setImageBitmap(ResourceUtils.getResourceBitmap(mActivity,
						GrapeOverallStatus.game_menue_sdcard_config_nm.substring(1)));
				mTipsView.setFocusable(false);
			}
			mWindowManager.addView(mTipsView, mTipsParams);
		} else if (!show && mTipShowing) {
			mWindowManager.removeView(mTipsView);
		}
		mTipShowing = show;
	}

	public void addConfigTips(String gamenm) {
		showTipsByMouse(true);
	}

	/**
	 * Shows the tips the first time the SDK runs, never again.
	 */
	public void showTipsFirst() {
		// The flag is stored before the tips are shown, so they appear once for as long as that
		// preference stays set.
		if (!getSharePreference(GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.sharepreference_first)) {
			setSharepreference(GrapeShareprefence.sharepreferenec_nm, GrapeShareprefence.sharepreference_first, true);
			showTipsByMouse(true);
		}
	}
}
