/*
 * Sends error messages to Android's Log.e, either under the fixed TAG or under a tag the caller
 * passes in.
 */
package com.peltevo.dc.base.log;

import android.util.Log;

/**
 * 自定义Log类
 * 
 */
public class AppLog {

	/**
	 * Tag used by the one-argument logError.
	 */
	private final static String TAG = "leshare";

	public final static void logMessage(String message) {
	}

	public final static void logMessage(String tag, String message) {
	}

	public final static void logError(String message) {
		Log.e(TAG, message);
	}

	public final static void logError(String tag, String message) {
		Log.e(tag, message);
	}

}
