/*
 * Runs when the network is back: the service resends the messages still pending.
 */
package com.calretix.imparty2.client;

import com.calretix.imparty2.service.MessagingService;

class ConnectivityTask implements Runnable {
	final NetworkChangeReceiver receiver;

	ConnectivityTask(NetworkChangeReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		MessagingService service = MessagingService.getInstance();
		if (service != null) {
			service.sendPendingMessages();
		}
	}
}
