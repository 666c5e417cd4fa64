package com.talsavia.ptsdk.core;

import android.content.Context;

import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings of the wrapped app, read from the "config" resource (a data-dir copy wins over the
 * bundled asset). A key or file that is missing keeps the value it had.
 */
public class AppConfig {
	private static final String TAG = "AppConfig";

	// events go to the current activity
	public static final int APP_TYPE_NORMAL = 0;
	// events go through InputEventInjector
	public static final int APP_TYPE_MOUSE_INVALID = 1;

	// remote keys go on to the game
	public static final int RC_TYPE_ORIGINAL_SUPPORT = 1;
	// remote keys are translated through the mapping table
	public static final int RC_TYPE_SIMULATE_SUPPORT = 2;

	public static String mPackageName = "";
	public static String mPackageVary = "";
	public static String mGameName = null;
	public static boolean mMouseEnabled = false;
	public static int mAppType = APP_TYPE_NORMAL;
	public static int mRemoteControllerType = RC_TYPE_ORIGINAL_SUPPORT;

	public static void obtainConfig(Context context, String name) {
		BufferedReader br = ResourceUtils.getResourceReader(context, name);
		if (br == null) {
			LogUtils.printErrorLog(TAG, "Can not find config: " + name);
			return;
		}
		Properties prop = new Properties();
		try {
			prop.load(br);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mPackageName = prop.getProperty("PackageName", context.getPackageName());
		mPackageVary = prop.getProperty("PackageVary", mPackageVary);
		mGameName = prop.getProperty("GameName", mGameName);
		mMouseEnabled = Boolean.parseBoolean(prop.getProperty("MouseEnabled", String.valueOf(mMouseEnabled)));
		mAppType = Integer.parseInt(prop.getProperty("AppType", String.valueOf(mAppType)));
		mRemoteControllerType = Integer.parseInt(prop.getProperty("RemoteControllerType", String.valueOf(mRemoteControllerType)));
		LogUtils.printSimpleLog(TAG, "Package: " + mPackageName + "!" + mPackageVary + ", AppType: " + mAppType
				+ ", RemoteControllerType: " + mRemoteControllerType + ", MouseEnabled: " + mMouseEnabled);
	}
}
