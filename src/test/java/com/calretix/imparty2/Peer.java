/*
 * Acts as another user against ChatServer over HTTP, so tests can send messages as that user or
 * read its queue. signIn gets a uid and token from get_token.php, then trades them at login.php
 * for the session sent in the Auth header of every later call.
 */
package com.calretix.imparty2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubs.server.ChatServer;

/** Another user's phone: signs in to the stand-in and talks to it over HTTP, as the app does. */
public class Peer {
	public final String uid;
	final String session;

	Peer(String uid, String session) {
		this.uid = uid;
		this.session = session;
	}

	public static Peer signIn(String provider, String username) throws Exception {
		// The hash field is sent as "x".
		JSONObject token = new JSONObject(post(null, "get_token.php", null, "provider", provider, "username", username, "hash", "x"));
		JSONObject login = new JSONObject(post(null, "login.php", null, "user", token.getString("uid"), "token", token.getString("token"), "device", "peer"));
		return new Peer(token.getString("uid"), login.getString("token"));
	}

	/** Calls NAME.php with form fields (name, value, ...) or, when body is given, that JSON body. */
	public String call(String name, String body, String... form) throws Exception {
		return post(session, name, body, form);
	}

	public JSONObject send(String to, String id, String text) throws Exception {
		// One message per call; content is URL-encoded.
		JSONArray messages = new JSONArray().put(new JSONObject().put("_id", id).put("contact", to).put("content", URLEncoder.encode(text, "UTF-8")));
		return new JSONObject(call("send.php", messages.toString()));
	}

	public JSONArray receive() throws Exception {
		return new JSONObject(call("recv.php", null)).getJSONArray("messages");
	}

	static String post(String session, String name, String body, String... form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(ChatServer.start().apiUrl() + "/" + name).openConnection();
		if (session != null) http.setRequestProperty("Auth", session);
		StringBuilder fields = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			// Fields come in name, value pairs, and only values are URL-encoded: ("a", "b c")
			// gives a=b+c.
			fields.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		String sent = body != null ? body : fields.toString();
		// With neither body nor fields, nothing is written and no Content-Type is set.
		if (!sent.isEmpty()) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", body != null ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
			OutputStream out = http.getOutputStream();
			out.write(sent.getBytes("UTF-8"));
			out.close();
		}
		// Replies of 400 and up are read from the error stream so their text is still returned.
		InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
		return reply.toString("UTF-8");
	}
}
