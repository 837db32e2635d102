package com.prilarex.customer.util;

import android.util.Log;

/**
 * The app's log calls. Same shape as android.util.Log; callers guard them with
 * CustomerApp.mbDebug.
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
