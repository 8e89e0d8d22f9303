package com.calretix.imparty2.fragment;

import android.widget.Toast;

class ToastTask implements Runnable{
	final BaseMessagesFragment base;
	
	
	ToastTask(BaseMessagesFragment base, String msj){
		this.base = base;this.msj = msj;
	}
	
	
	final String msj;
	
	@Override
	public void run() {
		Toast.makeText(base.getActivity(),msj,Toast.LENGTH_SHORT).show();
	}
}
