/*
 * Records SDK usage events through the shared Countly instance. initAnalysis starts the tracker
 * and notes the start time, countlyOnStart and countlyOnStop bracket a session, and each report
 * method sends one named event whose segmentation is a string map. The menu_off and game_exit
 * events carry elapsed whole seconds, measured from times that initAnalysis and reportMenuOn save
 * in two static fields.
 */
package com.talsavia.ptsdk.analyser;

import android.content.Context;

import java.util.HashMap;

import ly.count.android.api.Countly;
import ly.count.android.api.CountlyUtil;

/**
 * Reports the SDK's use through Countly: the start, gamepads coming and going, the menu and the
 * game's end.
 */
public class StatisticsAnalysis {
	/**
	 * Set only by initAnalysis, so game_exit counts its seconds from the most recent initAnalysis
	 * call.
	 */
	private static long mStartTime;
	/**
	 * Written by reportMenuOn and read by reportMenuOff. Until reportMenuOn has run it stays 0, so
	 * the count then runs from time 0.
	 */
	private static long mMenuOnTime;

	public static void initAnalysis(Context context) {
		mStartTime = System.currentTimeMillis();
		Countly.sharedInstance().init(context, CountlyUtil.getReporterSerial(), CountlyUtil.getReporterModel());
	}

	public static void countlyOnStart() {
		Countly.sharedInstance().onStart();
	}

	public static void countlyOnStop() {
		Countly.sharedInstance().onStop();
	}

	public static void reportStart(Context context, String source, int gamepads) {
		HashMap<String, String> segmentation = new HashMap<String, String>();
		segmentation.put("package", context.getPackageName());
		segmentation.put("source", source);
		segmentation.put("gamepads", String.valueOf(gamepads));
		Countly.sharedInstance().recordEvent("start", segmentation);
	}

	public static void reportGamepad(Context context, int count, String action) {
		HashMap<String, String> segmentation = new HashMap<String, String>();
		segmentation.put("package", context.getPackageName());
		segmentation.put("gamepads", String.valueOf(count));
		segmentation.put("action", action);
		Countly.sharedInstance().recordEvent("gamepad", segmentation);
	}

	public static void reportMenuOn() {
		mMenuOnTime = System.currentTimeMillis();
		Countly.sharedInstance().recordEvent("menu_on", new HashMap<String, String>());
	}

	public static void reportMenuOff() {
		Countly.sharedInstance().recordEvent("menu_off", secondsSince(mMenuOnTime));
	}

	public static void reportGameExit(String how) {
		HashMap<String, String> segmentation = secondsSince(mStartTime);
		segmentation.put("how", how);
		Countly.sharedInstance().recordEvent("game_exit", segmentation);
	}

	public static void reportHelpView() {
		Countly.sharedInstance().recordEvent("help_view", new HashMap<String, String>());
	}

	public static void reportSetupView() {
		Countly.sharedInstance().recordEvent("setup_view", new HashMap<String, String>());
	}

	private static HashMap<String, String> secondsSince(long since) {
		HashMap<String, String> segmentation = new HashMap<String, String>();
		// Integer division truncates to whole seconds: a mark at 1000 ms read at 62500 ms gives
		// (62500 - 1000) / 1000 = 61.
		segmentation.put("seconds", String.valueOf((System.currentTimeMillis() - since) / 1000));
		return segmentation;
	}
}
