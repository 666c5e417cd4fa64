/*
 * AlertDialog.Builder whose create always makes the dialog cancelable.
 */
package com.talsavia.ptsdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;

public class GrapeAlertDialogBuilder extends AlertDialog.Builder {
	
	private static final String TAG = "GrapeAlertDialogBuilder";

	public GrapeAlertDialogBuilder(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public GrapeAlertDialogBuilder(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Called from create, so it overrides any setCancelable(false) made while building.
	 */
	public void changeAttribute(){
		setCancelable(true);
	}
	
	@Override
	public AlertDialog create() {
		changeAttribute();
		return super.create();
	}
}
