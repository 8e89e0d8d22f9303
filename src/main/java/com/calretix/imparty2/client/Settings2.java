/*
 * Keeps the settings that login hands over (session_expiration in seconds, media_server,
 * max_group_participants) in their own preferences, each value as text.
 */
package com.calretix.imparty2.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import com.calretix.json.JsonObject;

public class Settings2 {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("settings2", Context.MODE_PRIVATE);
	}

	public static void save(Context context, JsonObject settings) {
		SharedPreferences.Editor editor = prefs(context).edit();
		Iterator<String> it = settings.keys();
		while (it.hasNext()) {
			String key = it.next();
			editor.putString(key, String.valueOf(settings.get(key)));
		}
		editor.commit();
	}

	/**
	 * A numeric setting; 0 when it was never saved.
	 */
	public static long get(Context context, String key) {
		return Long.parseLong(prefs(context).getString(key, "0"));
	}

	public static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static String getSetting(Context context, String key) {
		return getString(context, key, "");
	}
}
