/*
 * Shows a short "Error" toast for a failed ConnectRunnable, using the activity's application
 * context; it is posted via runOnUiThread.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class ConnectErrorRunnable implements Runnable {
	final ConnectRunnable parent;
	
	ConnectErrorRunnable(ConnectRunnable parent) {
		this.parent = parent;
	}
	
	public void run() {
		Toast.makeText(
				parent.host.parent.activity.getApplicationContext(),
				"Error", Toast.LENGTH_SHORT).show();
	}
}
