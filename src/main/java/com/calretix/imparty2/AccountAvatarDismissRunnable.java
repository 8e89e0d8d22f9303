/*
 * Cancels AccountAvatarRunnable's progress dialog; it is posted to the UI thread once the
 * background work ends.
 */
package com.calretix.imparty2;

class AccountAvatarDismissRunnable implements Runnable {
	final AccountAvatarRunnable parent;
	
	AccountAvatarDismissRunnable(AccountAvatarRunnable parent) {
		this.parent = parent;
	}
	
	public void run() {
		parent.dialog.cancel();
	}
}
