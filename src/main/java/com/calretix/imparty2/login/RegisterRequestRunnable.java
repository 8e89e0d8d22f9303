/*
 * Worker-thread half of registration: calls ServerApi.sendSms with the listener's country code and
 * number, then posts the response back to the UI thread through RegisterResultRunnable, which also
 * closes the progress dialog.
 */
package com.calretix.imparty2.login;

import android.app.ProgressDialog;

import com.calretix.imparty2.client.ClientResponse;
import com.calretix.imparty2.client.ServerApi;

class RegisterRequestRunnable implements Runnable {
	final RegisterClickListener parent;
	final ProgressDialog progressDialog;

	RegisterRequestRunnable(RegisterClickListener registerClickListener,
			ProgressDialog progressDialog) {
		this.parent = registerClickListener;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		ClientResponse result = ServerApi.sendSms(
				parent.countryCode, parent.number);
		parent.activity.runOnUiThread(new RegisterResultRunnable(this, result));
	}

}
