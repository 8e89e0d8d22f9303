/*
 * Shows a short "Error" toast for a failed RemoveAccountRunnable, using the activity's application
 * context; it is posted via runOnUiThread.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class RemoveAccountErrorRunnable implements Runnable {
	final RemoveAccountRunnable parent;
	
	RemoveAccountErrorRunnable(RemoveAccountRunnable parent) {
		this.parent = parent;
	}
	
	public void run() {
		Toast.makeText(
				parent.host.parent.activity.getApplicationContext(),
				"Error", Toast.LENGTH_SHORT).show();
	}
}
