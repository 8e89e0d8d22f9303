/*
 * Fetches one user's profile from the server on a worker thread, stores the presence data in the
 * contact table and posts it to listeners under key 49. Nothing happens until ensureSession
 * succeeds.
 */
package com.calretix.imparty2.service;

import android.os.Bundle;

import com.calretix.imparty2.client.ContactDetails;
import com.calretix.imparty2.client.ServerApi;

class ContactInfoTask implements Runnable {
	final MessagingService service;
	final String username;

	ContactInfoTask(MessagingService service, String username) {
		this.service = service;
		this.username = username;
	}

	@Override
	public void run() {
		if (!service.ensureSession()) return;

		ContactDetails info = ServerApi.getUser(username);
		if (info != null) {
			// Server time is turned into local milliseconds before it is stored or posted.
			info.lastSeen = service.toLocalMillis(info.lastSeen);
			service.contactStore.updateContactPresence(username, info.name, info.avatar, info.presence, info.lastSeen, info.status);
			Bundle b = new Bundle(info.toBundle());
			b.putInt("key", 49);
			b.putString("username", username);
			service.dispatchBundle(b);
		}
	}
}
