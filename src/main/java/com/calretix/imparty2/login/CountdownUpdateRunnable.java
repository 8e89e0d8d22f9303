/*
 * Redraws the countdown toward a fixed deadline in milliseconds and re-enables the button once the
 * deadline has passed.
 */
package com.calretix.imparty2.login;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.R;

class CountdownUpdateRunnable implements Runnable {
	final PhoneNumberActivity activity;
	private final long deadline;

	CountdownUpdateRunnable(PhoneNumberActivity activity, long deadline) {
		this.activity = activity;
		this.deadline = deadline;
	}

	@Override
	public void run() {
		long millis = deadline - System.currentTimeMillis();
		// Remaining time maps onto a 120000 ms bar; e.g. 45000 ms left shows as formatted 45000
		// ms, progress 45000 of 120000, with the button disabled. Exactly 0 still counts as
		// running.
		if (millis >= 0) {
			((TextView) activity.findViewById(R.id.textView5))
					.setText(AppUtils.formatDuration(millis));
			((ProgressBar) activity.findViewById(R.id.progressBar1))
					.setMax(120000);
			((ProgressBar) activity.findViewById(R.id.progressBar1))
					.setProgress((int) millis);
			((Button) activity.findViewById(R.id.button))
					.setEnabled(false);
		} else {
			// Past the deadline the stored expiry is reset to 0 and the button becomes usable
			// again.
			activity.saveExpiry(0);
			((Button) activity.findViewById(R.id.button))
					.setEnabled(true);
		}
	}
}
