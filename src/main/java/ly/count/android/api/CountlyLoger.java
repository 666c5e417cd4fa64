/*
 * Writes info-level log lines only while the static DEBUG flag is true.
 */
package ly.count.android.api;

import android.util.Log;

public class CountlyLoger {
	private static final String TAG = "co";
	public static boolean DEBUG=false;
	public static void printLog(String msg){
		if(DEBUG)
		Log.i(TAG, msg);
	}
	public static void printLog(String tag,String msg){
		if(DEBUG)
		Log.i(tag, msg);
	}

}
