/*
 * When the server reports no login, clears sessionTime so ensureSession logs in again right away.
 */
package com.calretix.imparty2.service;

import com.calretix.imparty2.client.ServerApi;

class SessionResetCallback implements ServerApi.SessionListener {
	final MessagingService service;

	SessionResetCallback(MessagingService service) {
		this.service = service;
	}

	@Override
	public void onNoLogin() {
		service.sessionTime = 0;
		service.ensureSession();
	}
}
