/*
 * Pulls waiting messages from the server, converts their times to local millis, queues them in the
 * store and marks them all delivered. It then refreshes the notification, with sound only if any
 * queueChat call returned a message, and posts a key-48 bundle. It never calls ensureSession.
 */
package com.calretix.imparty2.service;

import android.os.Bundle;

import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.data.Message;

import java.util.List;

class PendingSyncTask implements Runnable {
	final MessagingService service;

	PendingSyncTask(MessagingService service) {
		this.service = service;
	}

	@Override
	public void run() {
		List<Message> messages = ServerApi.receiveMessages();
		boolean notify = false;
		for (Message chat : messages) {
			chat.time = service.toLocalMillis(chat.time);
			Message m = service.messageStore.queueChat(chat);
			if (m != null) notify = true;
		}
		ServerApi.markDeliveredAll(messages);
		service.updateNotification(notify);
		Bundle b = new Bundle();
		b.putInt("key", 48);
		service.dispatchBundle(b);
	}
}
