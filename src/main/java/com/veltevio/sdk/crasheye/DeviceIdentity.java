package com.veltevio.sdk.crasheye;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This install's identifier: made once and kept in the library's SharedPreferences.
 */
class DeviceIdentity {
	static String load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CRASHEYE_USER_SETTINGS", Context.MODE_PRIVATE);
		String uid = prefs.getString("DEVICE_UID", null);
		// A missing id is made here once; later calls read the stored one.
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			// commit() writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString("DEVICE_UID", uid).commit();
		}
		return uid;
	}
}
