/*
 * Mutes the current chat for the duration picked in a dialog, storing the end time and confirming
 * it with a toast.
 */
package com.calretix.imparty2.fragment;

import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.calretix.imparty2.PrefsHelper;

import java.util.Date;

class MuteDurationListener implements DialogInterface.OnClickListener {
	final BaseMessagesFragment base;
	
	
	MuteDurationListener(BaseMessagesFragment base){
		this.base = base;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog index maps to 1 hour, 8 hours, 1 day or 7 days in milliseconds; 7 days is
		// 604,800,000, within int range. Example: which 1 gives now plus 28,800,000.
		int[] durations = new int[]{1*60*60*1000, 8*60*60*1000, 24*60*60*1000, 7*24*60*60*1000};
		long millis = System.currentTimeMillis()+durations[which];
		PrefsHelper.setBlockedUntil(base.getActivity(), base.username, millis);
		
		// Date and time follow the device's locale formats.
		String timeStamp = DateFormat.getDateFormat(base.getActivity()).format(new Date(millis));
		timeStamp += " " + DateFormat.getTimeFormat(base.getActivity()).format(new Date(millis));
		Toast.makeText(base.getActivity(), "Silenciado hasta: "+timeStamp, Toast.LENGTH_SHORT).show();
	}
}
