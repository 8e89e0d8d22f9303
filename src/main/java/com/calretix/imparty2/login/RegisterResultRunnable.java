/*
 * Final UI-thread step of the SMS request: cancels the progress dialog shown on click, then passes
 * the server response to handleResponse.
 */
package com.calretix.imparty2.login;

import com.calretix.imparty2.client.ClientResponse;

class RegisterResultRunnable implements Runnable {
	final RegisterRequestRunnable parent;
	final ClientResponse response;

	RegisterResultRunnable(RegisterRequestRunnable registerRequestRunnable,
			ClientResponse response) {
		this.parent = registerRequestRunnable;
		this.response = response;
	}

	@Override
	public void run() {
		parent.progressDialog.cancel();
		parent.parent.activity.handleResponse(response);
	}
}
