/*
 * Published versions: versions maps the signing certificate's MD5 (upper case) to a version code,
 * and details maps each version code to an object whose "get" is the APK address.
 */
package com.calretix.imparty2.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.calretix.json.JsonObject;

public class VersionInfo {
	public Map<String, String> versions = new HashMap<String, String>();
	public JsonObject details;

	public static VersionInfo fromJson(JsonObject json) {
		VersionInfo info = new VersionInfo();
		JsonObject versions = json.getJsonObject("versions");
		Iterator<String> it = versions.keys();
		while (it.hasNext()) {
			String key = it.next();
			info.versions.put(key, versions.getString(key));
		}
		info.details = json.getJsonObject("details");
		return info;
	}
}
