/*
 * Timer tick that asks the activity to refresh its countdown and cancels itself once
 * updateCountdown returns false.
 */
package com.calretix.imparty2.login;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
	final PhoneNumberActivity activity;

	CountdownTimerTask(PhoneNumberActivity phoneNumberActivity) {
		this.activity = phoneNumberActivity;
	}

	@Override
	public void run() {
		if (!activity.updateCountdown())
			cancel();
	}
}
