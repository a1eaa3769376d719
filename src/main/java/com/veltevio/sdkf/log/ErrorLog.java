/*
 * Writes error and warning messages to Android's log under the Crasheye tag.
 */
package com.veltevio.sdkf.log;

import android.util.Log;

public class ErrorLog {
	private static final String TAG = "Crasheye";

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}
}
