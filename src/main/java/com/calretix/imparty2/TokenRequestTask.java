/*
 * Runs off the UI thread: exchanges the sign-in screen's provider, username and hash for a uid and
 * a token with ServerApi.getToken, then posts TokenResultTask. Without a reply, or with a result
 * other than "ok", uid stays null and error holds the text to show.
 */
package com.calretix.imparty2;

import com.calretix.json.JsonObject;
import com.calretix.imparty2.client.ServerApi;

class TokenRequestTask implements Runnable {
    final LoginActivity activity;
    final String provider;
    final String username;
    final String hash;
    String uid;
    String token;
    String error;

    TokenRequestTask(LoginActivity loginActivity, String provider, String username, String hash) {
        this.activity = loginActivity;
        this.provider = provider;
        this.username = username;
        this.hash = hash;
    }

    @Override
    public void run() {
        JsonObject reply = ServerApi.getToken(this.provider, this.username, this.hash);
        if (reply == null) {
            this.error = "No se ha podido conectar con el servidor";
        } else if (!reply.optString("result", "").equals("ok")) {
            this.error = "No se ha podido iniciar sesion";
        } else {
            this.uid = reply.getString("uid");
            this.token = reply.getString("token");
        }
        this.activity.runOnUiThread(new TokenResultTask(this));
    }
}
