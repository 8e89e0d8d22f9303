/*
 * Sends the typed text when the keyboard's send action fires or when Enter is pressed down.
 */
package com.calretix.imparty2.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SendOnEnterListener implements TextView.OnEditorActionListener {
	final BaseMessagesFragment base;
	
	
	SendOnEnterListener(BaseMessagesFragment base){
		this.base = base;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the key-down event counts, so one Enter press sends once; false is returned so the
		// editor keeps its default handling.
		if (actionId == EditorInfo.IME_ACTION_SEND || 
				(event != null && event.getAction() == KeyEvent.ACTION_DOWN && 
				event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
			base.sendInputText();
		}
		return false;
	}
}
