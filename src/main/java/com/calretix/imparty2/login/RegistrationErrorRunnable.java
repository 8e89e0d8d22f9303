/*
 * Reports a failed verification on the UI thread: hides the task's progress dialog and shows a
 * plain alert built against the same activity.
 */
package com.calretix.imparty2.login;

import android.app.AlertDialog;

class RegistrationErrorRunnable implements Runnable {
	private final RegistrationVerifyTask task;

	RegistrationErrorRunnable(RegistrationVerifyTask registrationVerifyTask) {
		task = registrationVerifyTask;
	}

	@Override
	public void run() {
		task.progressDialog.hide();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				task.activity);
		builder.setMessage("Se ha producido un error!");
		builder.create().show();
	}
}
