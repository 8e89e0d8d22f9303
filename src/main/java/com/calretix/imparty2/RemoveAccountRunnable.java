/*
 * Runs off the UI thread: it ensures a session and calls ServerApi.removeAccount with the
 * account's provider and account. On success it logs in and registers the account through
 * accountChanged.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;

import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.service.MessagingService;

class RemoveAccountRunnable implements Runnable {
	final ProgressDialog dialog;

	final AccountActionClickListener host;
	
	RemoveAccountRunnable(AccountActionClickListener host, ProgressDialog dialog) {
		this.host = host;
		this.dialog = dialog;
	}

	public void run() {
		// The short-circuit skips removeAccount when no session is available, and either failure
		// posts the error toast.
		if (!MessagingService.getInstance().ensureSession() || !ServerApi.removeAccount(host.account.provider, host.account.account)) {
			host.parent.activity.runOnUiThread(new RemoveAccountErrorRunnable(
	                this));
		} else {
			MessagingService.getInstance().login();
			MessagingService.getInstance().accountChanged(host.account);
		}

	// This is always posted, so the dialog closes whether the call failed or succeeded.
	host.parent.activity.runOnUiThread(new RemoveAccountDismissRunnable(this));
	}
}
