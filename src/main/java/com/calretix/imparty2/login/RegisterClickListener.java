/*
 * Starts SMS registration when a dialog button is pressed: clears the registrated_phone flag,
 * shows a progress dialog, then hands the country code and number to RegisterRequestRunnable on a
 * new thread so the network call stays off the UI thread.
 */
package com.calretix.imparty2.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

class RegisterClickListener implements DialogInterface.OnClickListener {
	final String countryCode;
	final PhoneNumberActivity activity;
	final String number;

	RegisterClickListener(PhoneNumberActivity activity, String countryCode, String number) {
		this.activity = activity;
		this.countryCode = countryCode;
		this.number = number;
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
