/*
 * Holds one package-wide debug switch, which is false unless code sets it.
 */
package com.veltevio.sdk.crasheye;

class DebugConfig {
	static boolean debug = false;
}
