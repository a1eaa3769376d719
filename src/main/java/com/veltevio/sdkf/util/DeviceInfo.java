/*
 * Gathers app, device and network facts, mostly as text that falls back to "NA" when the device
 * reports nothing. Network answers come through SystemInfo.getActiveNetwork, which returns null
 * when there is no network or no permission, and each method maps that null itself. Nothing is
 * cached between calls, so the methods can be called in any order.
 */
package com.veltevio.sdkf.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.veltevio.sdk.crasheye.LogLevel;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

public class DeviceInfo {
	/** Name of the application meta-data that carries the app key. */
	public static final String APP_ID_KEY = "CRASHEYE_APPID";
	/**
	 * These are common places for an su binary; isRooted only checks whether a file exists at one
	 * of them.
	 */
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"};

	public static String getAppId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none, and String.valueOf turns a numeric
			// value into its decimal text.
			Object appId = info.metaData == null ? null : info.metaData.get(APP_ID_KEY);
			return appId == null ? null : String.valueOf(appId);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isRooted() {
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	public static NetworkType getNetworkType(Context context) {
		NetworkInfo info = SystemInfo.getActiveNetwork(context);
		if (info == null)
			return NetworkType.NA;
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NetworkType.WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NetworkType.MOBILE;
			// Any type other than Wi-Fi or mobile, Ethernet for example, is reported as OTHER.
			default:
				return NetworkType.OTHER;
		}
	}

	public static String getNetworkInfo(Context context) {
		NetworkInfo info = SystemInfo.getActiveNetwork(context);
		// trim drops the trailing space when the subtype name is empty, so "WIFI " becomes "WIFI".
		return info == null ? "NA" : (info.getTypeName() + " " + info.getSubtypeName()).trim();
	}

	public static HashMap<String, String> getNetworkStates(Context context) {
		NetworkInfo info = SystemInfo.getActiveNetwork(context);
		HashMap<String, String> states = new HashMap<String, String>();
		// Both keys are always present, each "NA" when no network is active; state holds the enum
		// name, such as CONNECTED.
		states.put("connection", info == null ? "NA" : info.getTypeName());
		states.put("state", info == null ? "NA" : info.getState().name());
		return states;
	}

	public static String getCarrier(Context context) {
		String carrier = SystemInfo.getOperatorName(context);
		return carrier == null ? "NA" : carrier;
	}

	public static String getIpAddress(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces != null) {
				for (NetworkInterface networkInterface : Collections.list(interfaces)) {
					for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
						// Returns the first IPv4 address that is not loopback, in interface order;
						// IPv6 addresses are skipped.
						if (address instanceof Inet4Address && !address.isLoopbackAddress())
							return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			return "NA";
		}
		// If there are no interfaces, or none has such an address, the result is "NA", the same as
		// for a SocketException.
		return "NA";
	}

	public static String getSessionId(Context context, String current) {
		// Only the "NA" marker produces a new random id; any other value, null included, is
		// returned unchanged.
		return "NA".equals(current) ? UUID.randomUUID().toString() : current;
	}

	public static String getSuffix() {
		// Milliseconds since the epoch as text, so two calls in the same millisecond give the same
		// suffix.
		return String.valueOf(System.currentTimeMillis());
	}

	public static Integer getLevelValue(LogLevel level) {
		return level.value;
	}
}
