package com.talsavia.ptsdk.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talsavia.ptsdk.util.GrapeMsgCode;

/**
 * Runs the game menu's window work on the main looper: 0 redraws the menu view,
 * GrapeMsgCode.showMenue adds it to the window and GrapeMsgCode.hideMenue removes it.
 */
public class GrapeHandler extends Handler {
	private static GrapeHandler mGrapeHandler;

	private GrapeHandler() {
		super(Looper.getMainLooper());
	}

	public static GrapeHandler getGrapeHandler() {
		if (mGrapeHandler == null) {
			mGrapeHandler = new GrapeHandler();
		}
		return mGrapeHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		GrapeMenueControler controler = GrapeMenueControler.getGrapeMenueControler();
		switch (msg.what) {
		case 0:
			controler.mMenueView.invalidate();
			break;
		case GrapeMsgCode.showMenue:
			if (controler.mMenueView.getParent() == null) {
				controler.mWindowManager.addView(controler.mMenueView, controler.mMenueParams);
			}
			controler.mMenueView.requestFocus();
			break;
		case GrapeMsgCode.hideMenue:
			if (controler.mMenueView.getParent() != null) {
				controler.mWindowManager.removeView(controler.mMenueView);
			}
			break;
		default:
			break;
		}
	}
}
