/*
 * Holds a contact's profile and fills it from a JSON object. Name, avatar, provider, status and
 * username are required; uid falls back to "-1" and joinedService to 0 when absent, although a new
 * Contact starts at 1.
 */
package com.calretix.imparty2.data;

import com.calretix.json.JsonObject;

public class Contact {

    public String name, status, provider, avatar, username, nickname, bio;

    // UID of the user
    public String uid;

    // Presence status of the contact
    public String presence;

    // Indicate if this contact is already in the Imparty service
    public int joinedService = 1;

    public long lastSeen;

    public Contact() {
        this.bio = "";
    }

    public void readJson(JsonObject json) {
        this.name = json.getString("name");
        this.avatar = json.getString("avatar");
        this.provider = json.getString("provider");
        this.status = json.getString("status");
        this.username = json.getString("username");

        this.uid = json.optString("uid", "-1");

        this.joinedService = json.optInt("joined_service", 0);
    }
}
