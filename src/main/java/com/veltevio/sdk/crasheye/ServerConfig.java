/*
 * A plain holder that ConfigLoader fills from stored JSON; its boxed fields start as null.
 */
package com.veltevio.sdk.crasheye;

class ServerConfig {
	Integer logLevel;
	Integer reportLevel;
	Integer sessionTimeout;
	Integer maxCrashes;
	Integer maxLogs;
	Boolean enabled;
	Integer sampleRate;
	String defaultTag;
	String extraInfo;
}
