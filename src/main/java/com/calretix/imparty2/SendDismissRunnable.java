/*
 * Cancels SendRunnable's progress dialog on the UI thread when the background work ends.
 */
package com.calretix.imparty2;

class SendDismissRunnable implements Runnable {
	final SendRunnable parent;
	
	SendDismissRunnable(SendRunnable parent) {
		this.parent = parent;
	}
	
	public void run() {
		parent.dialog.cancel();
	}
}
