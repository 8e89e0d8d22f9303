/*
 * A user's or group's details as get_user.php and presence pushes give them. members and
 * participants hold the group's JSON arrays as text. In a bundle every value is a String under
 * the reply's own key.
 */
package com.calretix.imparty2.client;

import android.os.Bundle;

import com.calretix.json.JsonObject;

public class ContactDetails {
	public String name, title, avatar, status, presence;
	public long lastSeen;
	public String members = "[]";
	public String participants = "[]";

	public static ContactDetails fromJson(JsonObject json) {
		ContactDetails details = new ContactDetails();
		details.name = json.getString("name");
		details.title = json.getString("title");
		details.avatar = json.getString("avatar");
		details.status = json.getString("status");
		details.presence = json.getString("presence");
		details.lastSeen = Long.parseLong(json.getString("last_seen"));
		if (json.has("members")) details.members = json.getJsonArray("members").toString();
		if (json.has("participants")) details.participants = json.getJsonArray("participants").toString();
		return details;
	}

	/**
	 * A presence push carries no title, members or participants: the name stands in for the
	 * title and the arrays stay empty.
	 */
	public static ContactDetails fromBundle(Bundle bundle) {
		ContactDetails details = new ContactDetails();
		details.name = bundle.getString("name");
		details.title = text(bundle, "title", details.name);
		details.avatar = bundle.getString("avatar");
		details.status = bundle.getString("status");
		details.presence = bundle.getString("presence");
		details.lastSeen = Long.parseLong(text(bundle, "last_seen", "0"));
		details.members = text(bundle, "members", "[]");
		details.participants = text(bundle, "participants", "[]");
		return details;
	}

	private static String text(Bundle bundle, String key, String def) {
		String value = bundle.getString(key);
		return value == null ? def : value;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("title", title);
		bundle.putString("avatar", avatar);
		bundle.putString("status", status);
		bundle.putString("presence", presence);
		bundle.putString("last_seen", String.valueOf(lastSeen));
		bundle.putString("members", members);
		bundle.putString("participants", participants);
		return bundle;
	}
}
