/*
 * Holds process-wide crash-reporting state in static fields. init fills in app, device and network
 * details and copies server-loaded settings into Defaults; encodeTag and decodeTag wrap a tag in a
 * marker string; the user identifier lives in shared preferences. The one-time part of init
 * repeats until it succeeds, while the network, locale, session and preferences part runs on every
 * successful call. An identifier set before preferences exist waits in pendingUserId until init
 * writes it.
 */
package com.veltevio.sdk.crasheye;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.veltevio.sdkf.log.ErrorLog;
import com.veltevio.sdkf.util.DeviceInfo;
import com.veltevio.sdkf.util.NetworkType;
import com.veltevio.sdkf.util.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Crasheye - Main entry for the crash reporting, log and analyze
 *
 */
public class Crasheye {
	/**
	 * Set only at the end of the one-time block; it stays false when appId is missing, so the next
	 * init repeats the whole block.
	 */
	private static boolean initialized = false;
	private static SharedPreferences prefs;
	public static Context appContext;
	/**
	 * init replaces this only while it is still "NA" or empty, so a version set before init
	 * survives.
	 */
	public static String appVersion = "NA";
	static String versionCode = "NA";
	public static String packageName = "NA";
	static String osVersion = "NA";
	static String deviceModel = "NA";
	static String manufacturer;
	public static String connectionType = "NA";
	static String networkState = "NA";
	public static String appId;
	static String sessionId = "NA";
	static String deviceId;
	static String platform = "NA";
	static boolean rooted = false;
	static String countryCode = "NA";
	static String carrier = "NA";
	public static boolean debugMode = false;
	static String networkInfo = "NA";
	static String ipAddress = "NA";
	static String deviceUid = "";
	static String extraData = "";
	static ConfigStore configStore = new ConfigStore();
	static SessionStore sessionStore = new SessionStore();
	static boolean started = false;
	public static String tagPrefix = "";
	public static int cacheLimit = 1000;
	
	public static int retryInterval = -1;
	public static long lastSendTime = 0;
	static boolean pendingFlush = false;

	static NetworkType networkType = NetworkType.NA;

	static boolean crashedBefore = false;
	/**
	 * Holds an identifier given before prefs exists; init writes it and then clears it.
	 */
	private static String pendingUserId = null;

	public static volatile CrashReporter reporter = new CrashReporter();

	public static long sessionStart = 0;

	public static boolean sending = false;
	public static ArrayList pendingReports = new ArrayList(2);

	public static boolean reportEnabled = false;

	/**
	 * Matches a marker only at the end of the string: "{^1^", lowercase letters (captured), "^",
	 * digits, "}". For example, "crash{^1^warn^42}" captures "warn".
	 */
	public static final Pattern tagPattern = Pattern.compile("\\{\\^1\\^([a-z]+?)\\^[0-9]+?\\}$");

	public static String region = "NA";
	public static String channel = "external";
	public static String regionCode = "cn";
	
	public static int initStage = -1;
	public static boolean offline = false;
	
	static String connectionInfo = "NA";
	static String operatorName = "NA";
	static String simType = "NA";
	static String bssid = "NA";
	static String macAddress = "NA";
	static String imsi = "NA";
	

	/**
	 * Returns false only when DeviceInfo.getAppId yields null; the per-call refresh is then
	 * skipped and initStage keeps its value. Otherwise it returns true, and repeat calls skip the
	 * one-time block but refresh network, country, carrier, session id and prefs.
	 */
	protected static boolean init(Context appContext) {
		if (!initialized) {
			// Keeps the application context so that the static field does not hold an Activity.
			Crasheye.appContext = appContext.getApplicationContext();
			Crasheye.deviceUid = DeviceIdentity.load(appContext);
			Crasheye.extraData = "NA";
			try {
				PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
				if (Crasheye.appVersion.equals("NA") || Crasheye.appVersion.isEmpty()) {
					Crasheye.appVersion = packageInfo.versionName;
				}
				versionCode = String.valueOf(packageInfo.versionCode);
				Crasheye.packageName = packageInfo.packageName;
			} catch (Exception e) {
				ErrorLog.error("Error collecting information about the package!");
				if (DebugConfig.debug) {
					e.printStackTrace();
				}
			}
			Crasheye.deviceModel = Build.MODEL;
			Crasheye.manufacturer = Build.MANUFACTURER;
			Crasheye.osVersion = Build.VERSION.RELEASE;
			
			connectionInfo = SystemInfo.getConnectionInfo(appContext);
			// Each null becomes "NA" here, but macAddress and imsi below are stored as returned,
			// without that substitution.
			if (connectionInfo == null) connectionInfo = "NA";
			operatorName = SystemInfo.getOperatorName(appContext);
			if (operatorName == null) operatorName = "NA";
			simType = SystemInfo.getSimType(appContext);
			if (simType == null) simType = "NA";
			bssid = SystemInfo.getBssid(appContext);
			if (bssid == null) bssid = "NA";
			macAddress = SystemInfo.getMacAddress(appContext);
			imsi = SystemInfo.getImsi(appContext);
			
			Crasheye.rooted = DeviceInfo.isRooted();
			// These are recreated only if something has set them to null since their declaration.
			if (Crasheye.configStore == null)
				Crasheye.configStore = new ConfigStore();
			if (Crasheye.sessionStore == null)
				Crasheye.sessionStore = new SessionStore();
			if (Crasheye.reporter == null)
				Crasheye.reporter = new CrashReporter();
			Crasheye.appId = DeviceInfo.getAppId(appContext);
			// Returns before initialized is set, so none of the device details gathered so far
			// mark the SDK as ready.
			if (appId == null)
				return false;
			Crasheye.deviceId = DeviceInfo.getDeviceId(appContext);
			
			// With no config, Defaults keep their declared values. If extraInfo fails to parse,
			// the earlier fields are already copied and extraInfo keeps its old object.
			ServerConfig config = ConfigLoader.load(appContext);
			if (config != null) {
				Defaults.defaultLogLevel = config.logLevel;
				Defaults.defaultReportLevel = config.reportLevel;
				Defaults.sessionTimeout = config.sessionTimeout;
				Defaults.maxCrashes = config.maxCrashes;
				Defaults.maxLogs = config.maxLogs;
				Defaults.enabled = config.enabled;
				Defaults.sampleRate = config.sampleRate;
				Defaults.defaultTag = config.defaultTag;
				try {
					Defaults.extraInfo = new JSONObject(config.extraInfo);
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
			initialized = true;
		}
		// From here on everything runs on every call, even when the one-time block was skipped.
		Crasheye.networkType = DeviceInfo.getNetworkType(appContext);
		Crasheye.countryCode = Locale.getDefault().getCountry();
		// Locale.getCountry returns an empty string for a language-only locale, which is stored as
		// "NA".
		if (Crasheye.countryCode == null || Crasheye.countryCode.length() == 0)
			Crasheye.countryCode = "NA";
		Crasheye.carrier = DeviceInfo.getCarrier(appContext);

		Crasheye.networkInfo = DeviceInfo.getNetworkInfo(appContext);
		
		Crasheye.ipAddress = DeviceInfo.getIpAddress(appContext);
		
		final HashMap<String, String> networkStates = DeviceInfo.getNetworkStates(appContext);
		Crasheye.connectionType = networkStates.get("connection");					
		Crasheye.networkState = networkStates.get("state");
		
		// The current sessionId is passed in so DeviceInfo can keep it or replace it.
		sessionId = DeviceInfo.getSessionId(appContext, sessionId);
		
		
		// Once this is set, setUserIdentifier writes straight to preferences instead of buffering.
		Crasheye.prefs = Crasheye.appContext.getSharedPreferences("CRASHEYE_USER_SETTINGS", Context.MODE_PRIVATE);
		if (pendingUserId != null) {
			// Replays the identifier given before init, now that prefs exists.
			setUserIdentifier(pendingUserId);
			pendingUserId = null;
		}
		
		initStage = 1;
		return true;
	}
	
	/**
	 * Logs a warning on every call made before init has succeeded.
	 */
	public static boolean isInitialized() {
		if (!initialized) {
			ErrorLog.warn("Crasheye SDK is not initialized!");
		}
		return initialized;
	}
	
	public static void setUserIdentifier(String identifier) {
		if (Crasheye.prefs != null) {
			// commit writes synchronously, so the caller blocks until the value is stored.
			Crasheye.prefs.edit().putString("USER_IDENTIFIER", identifier).commit();
		} else {
			pendingUserId = identifier;
		}
	}
	
	public static final String encodeTag(Tag tag) {
		// For example, a tag printing "warn" with suffix 42 gives "{^1^warn^42}". decodeTag reads
		// it back only if the tag text is lowercase letters and the suffix is digits.
		return "{^1^" + tag.toString() + "^" + DeviceInfo.getSuffix() + "}";
	}
	
	protected static final Tag decodeTag(String raw) {
		Matcher m = tagPattern.matcher(raw);
		if (m.find()) {
			return Tag.parse(m.group(1));
		}
		// Returned when no marker is found at the end of the string.
		return Tag.invalid;
	}

	/**
	 * Gives "NA" before prefs exists or when nothing is stored; an identifier still pending in
	 * pendingUserId is not returned.
	 */
	public static String getUserIdentifier() {
		String v = null;
		if (Crasheye.prefs != null) {
			v = Crasheye.prefs.getString("USER_IDENTIFIER", null);
		}
		if (v != null) 
			return v;
		else return "NA";
	}
	/**
	 * Fallback settings used until a server config loads; init then overwrites all nine fields,
	 * except extraInfo when its JSON fails to parse.
	 */
	public static class Defaults {
		static Integer defaultLogLevel = DeviceInfo.getLevelValue(LogLevel.Verbose);
		static Integer defaultReportLevel = DeviceInfo.getLevelValue(LogLevel.Verbose);
		public static Integer sessionTimeout = -1;
		public static Integer maxCrashes = -1;
		public static Integer maxLogs = -1;
		static Boolean enabled = true;
		public static Integer sampleRate = 5;
		static JSONObject extraInfo = new JSONObject();
		static String defaultTag = "none";
	}
}
