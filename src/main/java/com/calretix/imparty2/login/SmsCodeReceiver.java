/*
 * Receives a broadcast carrying an SMS code in its "code" extra and forwards it to the
 * phone-number activity on the UI thread through SmsCodeDelivery.
 */
package com.calretix.imparty2.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsCodeReceiver extends BroadcastReceiver {
	final PhoneNumberActivity activity;

	SmsCodeReceiver(PhoneNumberActivity phoneNumberActivity) {
		activity = phoneNumberActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String code = intent.getStringExtra("code");

		activity.runOnUiThread(new SmsCodeDelivery(this, code));
	}
}
