/*
 * Starts SMS registration when a dialog button is pressed: clears the registrated_phone flag,
 * shows a progress dialog, then hands the phone and code to RegisterRequestRunnable on a new
 * thread so the network call stays off the UI thread.
 */
package com.calretix.imparty2.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

class RegisterClickListener implements DialogInterface.OnClickListener {
	final String phone;
	final PhoneNumberActivity activity;
	final String code;

	RegisterClickListener(PhoneNumberActivity activity, String phone2, String code) {
		this.activity = activity;
		this.phone = phone2;
		this.code = code;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
		.putBoolean("registrated_phone", false).commit();
		final ProgressDialog progressDialog = new ProgressDialog(
				activity);
		progressDialog.setMessage("...");
		progressDialog.show();
		(new Thread(new RegisterRequestRunnable(this, progressDialog))).start();
	}
	
}
