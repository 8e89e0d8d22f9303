/*
 * Shows a short "Error" toast for a failed AccountAvatarRunnable, using the activity's application
 * context; it is posted via runOnUiThread.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class AccountAvatarErrorRunnable implements Runnable {
	final AccountAvatarRunnable parent;
	
	AccountAvatarErrorRunnable(AccountAvatarRunnable parent) {
		this.parent = parent;
	}
	
	public void run() {
		Toast.makeText(
				parent.host.parent.activity.getApplicationContext(),
				"Error", Toast.LENGTH_SHORT).show();
	}
}
