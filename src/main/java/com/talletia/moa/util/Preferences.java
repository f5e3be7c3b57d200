/*
 * Reads and writes the app's values in the single private preferences file "moaShared". Every call
 * goes through MOAApp.getInstance() and commits its change straight away. Strings go through
 * CryptAES on the way in and out. getUuid makes a device id on first use from the ANDROID_ID and
 * the telephony device id, then stores it with a has_uuid flag so later calls read the saved
 * value.
 */
package com.talletia.moa.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.moa.MOAApp;
import com.talletia.moa.encrypt.CryptAES;

import java.util.Random;
import java.util.UUID;

public class Preferences {
	
	private static final String	SHARE		= "moaShared";
	private static final String	HAS_UUID	= "has_uuid";
	private static final String	UUID		= "uuid";

	public static void putEncryptedString(String key, String value) {
		SharedPreferences sp = MOAApp.getInstance().getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, CryptAES.encrypt(value));
		editor.commit();
	}
	public static void putBoolean(String key, boolean value){
		SharedPreferences sp = MOAApp.getInstance().getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static String getEncryptedString(String key) {
		SharedPreferences sp = MOAApp.getInstance().getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		String value = "";

		try {
			value = CryptAES.decrypt(sp.getString(key, ""));
		} catch (ClassCastException e) {
			Log.e("Preference", e.getMessage());
		}
		return value;
	}

	public static boolean getBoolean(String key) {
		SharedPreferences sp = MOAApp.getInstance().getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		
		boolean value = false; 
		try {
			// A missing key gives false, and so does a non-boolean value under the key, through
			// the catch below.
			value = sp.getBoolean(key, false);
		} catch (ClassCastException e) {
			Log.e("Preference", e.getMessage());
		}
		return value;

	}

	public static boolean removeKey(String key) {
		SharedPreferences preferences1 = MOAApp.getInstance().getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences1.edit();
		editor.remove(key);
		editor.commit();
		// Returns true whatever commit reports.
		return true;
	}
	
	
	private static String initUuid() {
		Application app = MOAApp.getInstance();
		String uuid = generateUuid(app);
		Log.i("Preference", "uuid－－－－－－－" + uuid);
		SharedPreferences settings = app.getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The uuid and its flag are written in one commit, so after a successful commit both are
		// present.
		editor.putString(UUID, uuid);
		editor.putBoolean(HAS_UUID, true);
		editor.commit();
		return uuid;
	}
	
	public static String getUuid() {
		String uuid = "";
		SharedPreferences settings = MOAApp.getInstance().getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		if (hasUuid()) {
			uuid = settings.getString(UUID, "");
		} else {
			// initUuid's return value is not used; the value is read back from the file it just
			// wrote.
			initUuid();
			uuid = settings.getString(UUID, "");
		}

		return uuid;
	}
	
	private static String generateUuid(Context context) {
		String uuid = null;
		String deviceId = "";
		String android_id = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When both ids are null or empty, no UUID is built and null is returned.
		if ((android_id != null && android_id.length() > 0) || (deviceId != null && deviceId.length() > 0)) {
			if (android_id == null) {
				// A missing id becomes a random number between 999999 and 10999998, so the result
				// is not the same from one run to the next.
				android_id = "" + (new Random().nextInt(10000000) + 999999);
			}
			if (deviceId == null) {
				deviceId = "" + (new Random().nextInt(10000000) + 999999);
			}
			// The most significant bits are the sign-extended hash of the ANDROID_ID. The least
			// significant bits hold the device id's hash in the upper 32 bits with zeros below.
			// For example, hashes 1 and 1 give "00000000-0000-0001-0000-000100000000".
			UUID uuid2 = new UUID(android_id.hashCode(), ((long) deviceId.hashCode()) << 32);
			uuid = uuid2.toString();
		}

		return uuid;
	}


	public static boolean hasUuid() {
		return Preferences.getBoolean(HAS_UUID);
	}

}
