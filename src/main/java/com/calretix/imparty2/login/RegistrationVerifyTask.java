/*
 * Verifies a token with the server, sending the stored registration_extra preference as JSON, and
 * completes phone registration on success. A reply containing "result" has its "auth" string
 * parsed as a query into the activity's result extras. Any other reply, or a JSON parse failure,
 * falls through to RegistrationErrorRunnable on the UI thread.
 */
package com.calretix.imparty2.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.client.ServerApi;

import java.util.HashMap;

class RegistrationVerifyTask implements Runnable {
	final String token;
	final ProgressDialog progressDialog;
	final PhoneNumberActivity activity;

	RegistrationVerifyTask(PhoneNumberActivity activity, String token,
			ProgressDialog progressDialog) {
		this.activity = activity;
		this.token = token;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		String registrationExtra = PreferenceManager
				.getDefaultSharedPreferences(activity).getString(
						"registration_extra", "");

		try {
			String response = ServerApi.validateCode(token, new JsonObject(
					registrationExtra));
			JsonObject json = new JsonObject(
					response);
			// Only the presence of "result" is checked, not its value.
			if (json.has("result")) {
				final HashMap<String, String> query = AppUtils.parseQuery(json
						.getString("auth"));
				Intent data = new Intent();
				data.putExtra("provider", query.get("provider"));
				data.putExtra("username", query.get("username"));
				data.putExtra("hash", query.get("hash"));
				data.putExtra("expires", query.get("expires"));

				// Stop waiting for an SMS, flag the phone as registered, detach the SMS receiver
				// and reset the saved expiry to 0 before returning RESULT_OK with the auth
				// fields.
				activity.waitingForCode = false;
				PreferenceManager.getDefaultSharedPreferences(activity).edit()
						.putBoolean("registrated_phone", true).commit();
				activity.unregisterReceiver(activity.smsReceiver);
				activity.saveExpiry(0);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
				return;
			}

		} catch (JsonException e) {
			e.printStackTrace();
		}
		activity.runOnUiThread(new RegistrationErrorRunnable(this));
	}
}
