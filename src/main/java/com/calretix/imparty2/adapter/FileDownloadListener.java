/*
 * On a tap, hands the bound message to the messaging service's media download, the same call the
 * image download listener makes.
 */
package com.calretix.imparty2.adapter;

import android.view.View;

import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.service.MessagingService;

class FileDownloadListener implements View.OnClickListener {

	private final ChatMessageAdapter adapter;
	private final Message message;

	FileDownloadListener(ChatMessageAdapter adapter, Message message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		MessagingService.getInstance().downloadMedia(message);
	}
}
