/*
 * Logging helpers in which only logError reaches Android's Log.e; the verbose, debug, info and
 * warn methods do nothing.
 */
package com.peltevo.dc.util;

import android.util.Log;

public class AppLog {
	public static final void logVerbose(String tag, String msg) {
	}

	public static final void logDebug(String tag, String msg) {
	}

	public static final void logInfo(String tag, String msg) {
	}

	public static final void logWarn(String tag, String msg) {
	}

	public static final void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
}
