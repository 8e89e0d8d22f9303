package com.calretix.imparty2.service;

import com.calretix.imparty2.client.ServerApi;

class MessageStatusTask implements Runnable {
	final MessagingService service;
	final String username;
	final String text;

	MessageStatusTask(MessagingService service, String username, String text) {
		this.service = service;
		this.username = username;
		this.text = text;
	}

	@Override
	public void run() {
		if (!service.ensureSession()) return;
		ServerApi.setPresence(username, text);
	}
}
