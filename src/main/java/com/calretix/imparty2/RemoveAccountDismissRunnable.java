/*
 * Cancels RemoveAccountRunnable's progress dialog on the UI thread when the background work ends.
 */
package com.calretix.imparty2;

class RemoveAccountDismissRunnable implements Runnable {
	final RemoveAccountRunnable parent;
	
	RemoveAccountDismissRunnable(RemoveAccountRunnable parent) {
		this.parent = parent;
	}
	
	public void run() {
		parent.dialog.cancel();
	}
}
