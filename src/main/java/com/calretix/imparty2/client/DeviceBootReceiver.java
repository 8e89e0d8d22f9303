/*
 * For any broadcast it receives, starts MessagingService, but only when PrefsHelper says a user is
 * logged in. Otherwise it does nothing.
 */
package com.calretix.imparty2.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calretix.imparty2.PrefsHelper;
import com.calretix.imparty2.service.MessagingService;

public class DeviceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        if (!PrefsHelper.isLoggedIn(context)) return;
        context.startService(new Intent(context, MessagingService.class));		
	}
}
