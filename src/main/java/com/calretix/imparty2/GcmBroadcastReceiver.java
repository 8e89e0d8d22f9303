/*
 * Reroutes each received push intent to MessagingService and starts it through
 * startWakefulService, so a wake lock is held while the service starts; it then marks the
 * broadcast result as OK.
 */
package com.calretix.imparty2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calretix.imparty2.service.MessagingService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent starter = intent.setComponent(new ComponentName(context.getPackageName(), MessagingService.class.getName()));
		startWakefulService(context,starter);
		setResultCode(Activity.RESULT_OK);
	}
	

}
