/*
 * Writes info logs as "package : message" under the shared tag, only while GrapeDebug.DEBUG is
 * true.
 */
package com.talsavia.ptsdk.util;

import android.util.Log;

public class GrapeLogger {

	public static void printLog(String pkgnm,String msg) {
		if(GrapeDebug.DEBUG)
			Log.i(GrapeDebug.DEBUGNM, pkgnm+GrapeDebug.SEPARE+msg);
	}
	
}
