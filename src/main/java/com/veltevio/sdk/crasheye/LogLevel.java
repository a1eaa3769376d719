/*
 * Maps the Verbose level, its only constant, to Android's Log.VERBOSE priority.
 */
package com.veltevio.sdk.crasheye;

import android.util.Log;

public enum LogLevel {
	Verbose(Log.VERBOSE);

	public final int value;

	LogLevel(int value) {
		this.value = value;
	}
}
