/*
 * Runs off the UI thread: it ensures a messaging session, sends the account's picture through
 * ServerApi.setAvatar, and logs in on success. Results are posted back to the activity's UI
 * thread.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;

import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.service.MessagingService;

class AccountAvatarRunnable implements Runnable {
	final ProgressDialog dialog;

	final AccountActionClickListener host;
	
	AccountAvatarRunnable(AccountActionClickListener host, ProgressDialog dialog) {
		this.host = host;
		this.dialog = dialog;
	}

	public void run() {
		// The short-circuit skips setAvatar when no session is available, and either failure shows
		// the error toast.
		if (!MessagingService.getInstance().ensureSession() || !ServerApi.setAvatar(host.account.picture)) {
			host.parent.activity.runOnUiThread(new AccountAvatarErrorRunnable(
	                this));
		} else {
	        MessagingService.getInstance().login();
		}

	// This is posted on both paths, so the dialog closes after a failure as well as after login.
	host.parent.activity.runOnUiThread(new AccountAvatarDismissRunnable(this));
	}
}
