/*
 * Runs off the UI thread: it ensures a session and calls ServerApi.removeAccount with the
 * contact's provider and account. On success it logs in and registers the contact through
 * accountChanged.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;

import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.service.MessagingService;

class SendRunnable implements Runnable {
	final ProgressDialog dialog;

	final ContactActionClickListener host;
	
	SendRunnable(ContactActionClickListener host, ProgressDialog dialog) {
		this.host = host;
		this.dialog = dialog;
	}

	public void run() {
		// The short-circuit skips removeAccount when no session is available, and either failure
		// posts the error toast.
		if (!MessagingService.getInstance().ensureSession() || !ServerApi.removeAccount(host.contact.provider, host.contact.account)) {
			host.parent.activity.runOnUiThread(new SendErrorRunnable(
	                this));
		} else {
			MessagingService.getInstance().login();
			MessagingService.getInstance().accountChanged(host.contact);
		}

	// This is always posted, so the dialog closes whether the call failed or succeeded.
	host.parent.activity.runOnUiThread(new SendDismissRunnable(this));
	}
}
