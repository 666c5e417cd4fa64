/*
 * Holds string keys: one preferences file name and three entry names, so every reader and writer
 * uses matching keys.
 */
package com.talsavia.ptsdk.util;

public class GrapeShareprefence {
	public static final String sharepreferenec_nm = "com.talsavia.ptsdk";
	public static final String sharepreference_first = "sharefirst";
	public static final String function_setting_operation_tipopen = "tipopen";
	public static final String function_handler_operation_tipopen = "handlermodelopen";
}
