/*
 * Defines message codes: showMenue is 1 and hideMenue follows as 2.
 */
package com.talsavia.ptsdk.util;

public class GrapeMsgCode {
	public static final int showMenue = 1;
	public static final int hideMenue = showMenue + 1;
}
