/*
 * On each broadcast it checks for updates. Then, if the network is up and MessagingService already
 * has an instance, it runs a ConnectivityTask on a new thread so onReceive returns at once.
 */
package com.calretix.imparty2.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calretix.imparty2.service.MessagingService;
import com.calretix.imparty2.service.UpdatesManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {        
	    new UpdatesManager(context).checkForUpdates();
	    // A missing extra defaults to false and is treated as connected. Only an explicit true
	    // stops here.
	    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) return;
        if (MessagingService.getInstance() == null) return;
        new Thread(new ConnectivityTask(this)).start();        		
	}
}
