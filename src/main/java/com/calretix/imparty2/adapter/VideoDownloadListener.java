/*
 * Click handler that, on any tap, asks the shared messaging service to download the media of the
 * message it was built with.
 */
package com.calretix.imparty2.adapter;

import android.view.View;

import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.service.MessagingService;

class VideoDownloadListener implements View.OnClickListener {

	private final ChatMessageAdapter adapter;
	private final Message message;

	VideoDownloadListener(ChatMessageAdapter adapter, Message message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		MessagingService.getInstance().downloadMedia(message);
	}
}
