/*
 * Gets a GCM push registration ID, reusing the one cached in private shared preferences when it
 * was saved under the current app version code, and otherwise registering again and caching the
 * new ID with that version code. getRegistrationId is the entry point: it reads the cache through
 * getStoredRegistrationId, falls back to register, and writes back through storeRegistrationId.
 * checkPlayServices separately reports whether Google Play services is available.
 */
package com.calretix.imparty2.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class PushHelper {

	public static String getRegistrationId(Context context) {
		String regId = getStoredRegistrationId(context);
		// An empty string means no ID is cached, or one is cached under a different version code.
		if (regId.equals("")) {
			// If not registered, register
			String pushRegId = register(context);

			if (pushRegId != null) {
				storeRegistrationId(context, pushRegId);
			}

			// When register returns null nothing is stored, so the caller gets null and the next
			// call tries registering again.
			regId = pushRegId;
		}
		return regId;
	}

	private static String register(Context context) {
		String regId = null;

		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(context);
		String oldRegistrationId = getStoredRegistrationId(context);
		try {
			if (!oldRegistrationId.equals("")) {
				gcm.unregister();
			}
			regId = gcm.register("YOUR_GCM_SENDER_ID");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return regId;
	}

	public static boolean checkPlayServices(Context context) {
		try {
			int resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(context);
			// Any other result code, or any exception from the check, yields false.
			if (resultCode == ConnectionResult.SUCCESS) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("PushHelper", Context.MODE_PRIVATE);
	}

	private static String getStoredRegistrationId(Context context) {
		final SharedPreferences prefs = getPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.equals("")) {
			Log.i("PushHelper", "Registration not found.");
			return "";
		}
		// A registration ID stored by another app version counts as missing.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("PushHelper", "App version changed.");
			return "";
		}
		return registrationId;
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The queried package is the app's own; the checked exception is rethrown unchecked,
			// so callers need no handler.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("PushHelper", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		// The version is stored beside the ID so that getStoredRegistrationId can later reject an
		// ID from an older build.
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously, so the ID is on disk before getRegistrationId returns it.
		editor.commit();
	}
}
