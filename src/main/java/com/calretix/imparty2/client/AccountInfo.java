/*
 * Result of a login: the session token, the server's settings and clock, the profile and the
 * linked accounts. A refused login only sets failed, and invalidSession when the session is gone.
 */
package com.calretix.imparty2.client;

import java.util.ArrayList;
import java.util.List;

import com.calretix.json.JsonArray;
import com.calretix.json.JsonObject;

public class AccountInfo {
	public String token;
	public boolean failed;
	public boolean invalidSession;
	public JsonObject sessionId;
	public long serverTime;
	public List<SyncAccount> accounts = new ArrayList<SyncAccount>();
	public String username, name, status, description, avatar;

	public void readJson(JsonObject json) {
		if (!json.getString("result").equals("ok")) {
			failed = true;
			invalidSession = json.optString("message", "").equals("invalid_session");
			return;
		}
		token = json.getString("token");
		username = json.getString("username");
		name = json.getString("name");
		status = json.getString("status");
		description = json.getString("description");
		avatar = json.getString("avatar");
		serverTime = Long.parseLong(json.getString("server_time"));
		sessionId = json.getJsonObject("settings");
		// Filled as AccountTable.readAccount fills its rows.
		JsonArray list = json.getJsonArray("accounts");
		for (int i = 0; i < list.length(); i++) {
			JsonObject item = list.getJsonObject(i);
			SyncAccount account = new SyncAccount();
			account.account = item.getString("username");
			account.name = item.getString("name");
			account.picture = item.getString("avatar");
			account.provider = item.getString("provider");
			account.active = true;
			accounts.add(account);
		}
	}
}
