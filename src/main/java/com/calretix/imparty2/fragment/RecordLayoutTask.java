/*
 * Switches the input area to the recording view and shows the elapsed time it was built with; as a
 * Runnable it can be posted to run later.
 */
package com.calretix.imparty2.fragment;

import android.view.View;
import android.widget.TextView;

import com.calretix.imparty2.R;

class RecordLayoutTask implements Runnable{
	final BaseMessagesFragment base;
	
	
	RecordLayoutTask(BaseMessagesFragment base, String time){
		this.base = base;this.time = time;
	}
	
	
	final String time;
	
	@Override
	public void run() {
		// Does nothing when the recording layout is absent from the current activity's views.
		if(base.getActivity().findViewById(R.id.recod_layout) != null){
			base.getActivity().findViewById(R.id.recod_layout).setVisibility(View.VISIBLE);
			base.getActivity().findViewById(R.id.message_edit).setVisibility(View.GONE);
			
			((TextView) base.getActivity().findViewById(R.id.record_time)).setText(time);
		}
	}
}
