/*
 * Writes debug and error lines under one tag. Only debug output obeys the ENABLE_LOG switch, and a
 * null message is written as "null".
 */
package com.jaldabex.fetalmovement.utils;

import android.util.Log;

/*
 * logger Utils
 */
public class Logger {

	private static final String LOG_TAG = "DOITIM";
	private static boolean ENABLE_LOG = true;

	public static void d(Object logMe) {
		if (ENABLE_LOG) {
			Log.d(LOG_TAG, "" + logMe);
		}
	}

	public static void e(Object logMe) {
		Log.e(LOG_TAG, "" + logMe);
	}
}
