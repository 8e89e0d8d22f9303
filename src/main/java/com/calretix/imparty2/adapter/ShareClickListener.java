/*
 * On a tap, hands the bound message to the messaging service's media download, the same call the
 * resend listener makes.
 */
package com.calretix.imparty2.adapter;

import android.view.View;

import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.service.MessagingService;

class ShareClickListener implements View.OnClickListener {

	private final ChatMessageAdapter state;
	private final Message message;

	ShareClickListener(ChatMessageAdapter state, Message message) {
		this.state = state;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		MessagingService.getInstance().downloadMedia(message);
	}
}
