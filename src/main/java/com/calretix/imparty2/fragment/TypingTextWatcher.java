/*
 * Keeps the send button in step with the input, and in one-to-one chats tells the peer when typing
 * starts or the field empties.
 */
package com.calretix.imparty2.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.service.MessagingService;

class TypingTextWatcher implements TextWatcher {
	final BaseMessagesFragment base;
	
	
	TypingTextWatcher(BaseMessagesFragment base){
		this.base = base;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		base.updateSendButton();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if(!AppUtils.isGroupAddress(base.username)){
			// Presence is sent only at lengths 1 and 0, so typing "hi" sends "writting" once, at
			// the "h", and later characters send nothing.
			if(base.messageInput.getText().length() == 1){
				MessagingService.getInstance().sendPresence("writting", base.username);
			}else if(base.messageInput.getText().length() == 0){
				MessagingService.getInstance().sendPresence("online", base.username);
			}
		}
	}
	
}
