/*
 * Shows one usage hint as a long toast near the bottom right corner. The hint is picked at random
 * from a list that depends on the running package name. show wraps the text in a styled TextView
 * over a background bitmap from the SDK resources, and if that bitmap can't be loaded nothing is
 * shown.
 */
package com.talsavia.ptsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.talsavia.ptsdk.core.AppConfig;
import com.talsavia.ptsdk.core.common.GlobalData;
import com.talsavia.ptsdk.utils.ResourceUtils;

import java.util.Random;

public class PutaoTips {

	private static final String TAG = "PutaoTips";

	/**
	 * Single-entry list used only for emulator packages.
	 */
	private static String[] EMU_TIPS = {
		"按下[Start键]进入系统菜单"
	};

	private static String[] ORG_TIPS = {
		"按下[Start键]进入系统菜单",
		"按下[左摇杆键]显示/隐藏按键提示",
		"按下[右摇杆键]禁用/启用鼠标"
	};

	public static void show(Context context) {

		Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 50);

		TextView tv = new TextView(context);

		// The bitmap is loaded through GlobalData.mCurActivity, not the context passed in.
		Bitmap bgBitmap = ResourceUtils.getResourceBitmap(GlobalData.mCurActivity, GlobalData.ReourceFile.HELP_TIPS_BACKGROUND_IMG);
		if (null != bgBitmap) {
			Drawable bg= new BitmapDrawable(bgBitmap);
			tv.setBackgroundDrawable(bg);
			tv.setText(getTip());
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(25);
			tv.setPadding(40, 8, 40, 8);
			toast.setView(tv);
			toast.show();
		}
	}

	private static String getTip() {
		String[] tips;
		// Packages starting with either prefix get EMU_TIPS; all others get ORG_TIPS.
		if (AppConfig.mPackageName.startsWith("com.seleuco") || AppConfig.mPackageName.startsWith("com.talsavia.emu")) {
			tips = EMU_TIPS;
		} else {
			tips = ORG_TIPS;
		}
		// nextInt gives 0 to length-1, so ORG_TIPS yields index 0, 1 or 2, and EMU_TIPS always
		// yields 0.
		int n = new Random().nextInt(tips.length);
		return tips[n];
	}
}
