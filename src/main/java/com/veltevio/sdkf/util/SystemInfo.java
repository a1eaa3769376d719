/*
 * Each getter asks one system service and passes its strings through nonEmpty, so callers only
 * need to test for null, not for empty text. getActiveNetwork, getImsi and getWifiInfo also turn a
 * SecurityException into null.
 */
package com.veltevio.sdkf.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network, SIM and Wi-Fi facts as the device tells them; null where it tells none (no network,
 * no SIM, no Wi-Fi, or no permission to ask).
 */
public class SystemInfo {
	static NetworkInfo getActiveNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getSystemService can return null, so that case is checked before the service is
			// used.
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getConnectionInfo(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? null : nonEmpty(info.getExtraInfo());
	}

	public static String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : nonEmpty(tm.getNetworkOperatorName());
	}

	public static String getSimType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : nonEmpty(tm.getSimOperator());
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSubscriberId needs phone-state permission; without it, the SecurityException
			// becomes null here.
			return tm == null ? null : nonEmpty(tm.getSubscriberId());
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getBssid(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null ? null : nonEmpty(info.getBSSID());
	}

	public static String getMacAddress(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null ? null : nonEmpty(info.getMacAddress());
	}

	private static WifiInfo getWifiInfo(Context context) {
		try {
			// The Wi-Fi service is taken from the application context, as Android requires for
			// WifiManager, so an activity is not leaked.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm == null ? null : wm.getConnectionInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	private static String nonEmpty(String value) {
		// Treats null and "" alike, so a caller that checks for null also catches an empty reply.
		return value == null || value.isEmpty() ? null : value;
	}
}
