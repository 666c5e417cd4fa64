/*
 * Holds the debug switch plus the log tag and separator GrapeLogger uses.
 */
package com.talsavia.ptsdk.util;

public class GrapeDebug {
	public static boolean DEBUG = false;
	public static final String DEBUGNM = "putaogm";
	public static final String SEPARE = " : ";
}
