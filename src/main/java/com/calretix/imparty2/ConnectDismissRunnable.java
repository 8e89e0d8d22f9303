/*
 * Cancels ConnectRunnable's progress dialog; it is posted to the UI thread once the background
 * work ends.
 */
package com.calretix.imparty2;

class ConnectDismissRunnable implements Runnable {
	final ConnectRunnable parent;
	
	ConnectDismissRunnable(ConnectRunnable parent) {
		this.parent = parent;
	}
	
	public void run() {
		parent.dialog.cancel();
	}
}
