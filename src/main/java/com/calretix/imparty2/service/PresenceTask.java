/*
 * Sends one presence value towards one recipient off the caller's thread, and only when the
 * service's ensureSession reports true; otherwise the update is dropped.
 */
package com.calretix.imparty2.service;

import com.calretix.imparty2.client.ServerApi;

class PresenceTask implements Runnable {
	final MessagingService service;
	final String presence;
	final String to;

	PresenceTask(MessagingService service, String presence, String to) {
		this.service = service;
		this.presence = presence;
		this.to = to;
	}

	@Override
	public void run() {
		// With no session, nothing is sent and nothing is retried here.
		if (!service.ensureSession()) return;
		ServerApi.setPresence(presence, to);
	}
}
