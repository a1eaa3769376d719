/*
 * Builds a ServerConfig from the stored text, so callers get either every field filled or null,
 * never a half-read config.
 */
package com.veltevio.sdk.crasheye;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server config that is kept as JSON under SERVER_CONFIG in the library's
 * SharedPreferences.
 */
class ConfigLoader {
	static ServerConfig load(Context context) {
		String raw = context.getSharedPreferences("CRASHEYE_USER_SETTINGS", Context.MODE_PRIVATE)
				.getString("SERVER_CONFIG", null);
		if (raw == null)
			return null;
		try {
			JSONObject json = new JSONObject(raw);
			ServerConfig config = new ServerConfig();
			// getInt, getBoolean and getString throw JSONException when a key is missing or has
			// the wrong type, and that drops the whole config.
			config.logLevel = json.getInt("logLevel");
			config.reportLevel = json.getInt("reportLevel");
			config.sessionTimeout = json.getInt("sessionTimeout");
			config.maxCrashes = json.getInt("maxCrashes");
			config.maxLogs = json.getInt("maxLogs");
			config.enabled = json.getBoolean("enabled");
			config.sampleRate = json.getInt("sampleRate");
			config.defaultTag = json.getString("defaultTag");
			// Only extraInfo is optional; without it the text of an empty JSON object is kept.
			config.extraInfo = json.optString("extraInfo", "{}");
			return config;
		} catch (JSONException e) {
			return null;
		}
	}
}
