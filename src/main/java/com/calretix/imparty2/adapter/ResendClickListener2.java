/*
 * Click handler that, on any tap, asks the shared messaging service to download the media of the
 * message it was built with.
 */
package com.calretix.imparty2.adapter;

import android.view.View;

import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.service.MessagingService;

class ResendClickListener2 implements View.OnClickListener {

	private final ChatMessageAdapter state;
	private final Message message;

	ResendClickListener2(ChatMessageAdapter state, Message message) {
		this.state = state;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		MessagingService.getInstance().downloadMedia(message);
	}
}
