package com.talsavia.ptsdk.utils;

/**
 * 字符串处理工具类
 */
public class CharacterTranslator {

	/**
	 * Splits a kl, pkl or k.b line into its words at runs of spaces and tabs, e.g. "key  304\tbutton_a"
	 * gives {"key", "304", "button_a"}.
	 */
	public static String[] splitStringWithBlank(String line) {
		return line.trim().split("[ \t]+");
	}
}
