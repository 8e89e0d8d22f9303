/*
 * Shows a short toast with a fixed message in the fragment's activity when run, so the message can
 * be posted as a Runnable.
 */
package com.calretix.imparty2.fragment;

import android.widget.Toast;

class ToastTask implements Runnable{
	final BaseMessagesFragment base;
	
	
	ToastTask(BaseMessagesFragment base, String message){
		this.base = base;this.message = message;
	}
	
	
	final String message;
	
	@Override
	public void run() {
		Toast.makeText(base.getActivity(),message,Toast.LENGTH_SHORT).show();
	}
}
