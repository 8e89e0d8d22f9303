// Stand-in for Google Cloud Messaging (Play services, not available here): registration ids and the
// message type of a received GCM intent. A GCM push reaches the app as a
// com.google.android.c2dm.intent.RECEIVE broadcast, which a run sends the way Play services would.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static GoogleCloudMessaging instance;

	private final SecureRandom random = new SecureRandom();
	private String registrationId;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/** Registers for the given senders and answers a new registration id on every call. */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		for (String sender : senderIds) {
			if (sender == null || sender.length() == 0) {
				throw new IOException("INVALID_SENDER");
			}
		}
		StringBuilder id = new StringBuilder("gcm-");
		for (int i = 0; i < 24; i++) {
			id.append(Character.forDigit(random.nextInt(36), 36));
		}
		registrationId = id.toString();
		return registrationId;
	}

	/** Drops the current registration; its id is no longer handed out. */
	public synchronized void unregister() throws IOException {
		registrationId = null;
	}

	/**
	 * The message type a GCM intent carries in its "message_type" extra, "gcm" for a plain message,
	 * or null when the intent is not a GCM receive intent.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}
}
