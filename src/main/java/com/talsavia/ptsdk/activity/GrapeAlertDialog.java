/*
 * Alert dialog that gives GrapeManager first claim on generic motion events from real input
 * devices, and falls back to default dialog handling when GrapeManager declines them.
 */
package com.talsavia.ptsdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;

import com.talsavia.ptsdk.core.GrapeManager;
import com.talsavia.ptsdk.core.InputEventBuilder;
import com.talsavia.ptsdk.utils.LogUtils;

public class GrapeAlertDialog extends AlertDialog {

	private static final String TAG = "GrapeAlertDlalog";
	private GrapeManager mGrapeManager = GrapeManager.getInstance();

	protected GrapeAlertDialog(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		LogUtils.printSimpleLog(TAG,"dispatch generic motion evnet");
		boolean result = false;
		// The SDK's own events skip GrapeManager.
		if (event.getDeviceId() == InputEventBuilder.PTSDK_EVENT_DEVICE_ID) {
			result = super.dispatchGenericMotionEvent(event);
		} else {
			// A true return from GrapeManager consumes the event, so the dialog's own views never
			// see it.
			if (mGrapeManager.handleMotionEvent(event)) {
				result = true;
			} else {
				result = super.dispatchGenericMotionEvent(event);
			}
		}
		return result;
	}
}
