/*
 * Sets the profile status on the server from a worker thread. On success it updates loginResult
 * and posts the same key-1 result bundle as a successful login.
 */
package com.calretix.imparty2.service;

import android.os.Bundle;

import com.calretix.imparty2.client.ServerApi;

class ProfileStatusTask implements Runnable {
	final MessagingService service;
	final String status;

	ProfileStatusTask(MessagingService service, String status) {
		this.service = service;
		this.status = status;
	}

	@Override
	public void run() {
		if (ServerApi.setStatus(status)) {
			service.loginResult.status = status;
			Bundle b = new Bundle();
			b.putInt("key", 1);
			b.putBoolean("result", true);
			service.dispatchBundle(b);
		}
	}
}
