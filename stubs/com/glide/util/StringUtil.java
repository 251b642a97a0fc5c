// Stand-in for the MID Server's string helpers.
package com.glide.util;

public class StringUtil {
	public static boolean nil(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean notNil(String s) {
		return !nil(s);
	}
}
