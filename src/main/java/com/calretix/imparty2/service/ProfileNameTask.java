/*
 * Sets the profile name on the server from a worker thread. On success it updates loginResult and
 * posts the same key-1 result bundle as a successful login.
 */
package com.calretix.imparty2.service;

import android.os.Bundle;

import com.calretix.imparty2.client.ServerApi;

class ProfileNameTask implements Runnable {
	final MessagingService service;
	final String name;

	ProfileNameTask(MessagingService service, String name) {
		this.service = service;
		this.name = name;
	}

	@Override
	public void run() {
		if (ServerApi.setName(name)) {
			service.loginResult.name = name;
			Bundle b = new Bundle();
			b.putInt("key", 1);
			b.putBoolean("result", true);
			service.dispatchBundle(b);
		}
	}
}
