/*
 * Click listener that asks MessagingService to download the media of the message it was built
 * with; ChatMessageAdapter attaches it to the image download button.
 */
package com.calretix.imparty2.adapter;

import android.view.View;

import com.calretix.imparty2.service.MessagingService;

class ImageDownloadListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final com.calretix.imparty2.data.Message message;
    
    ImageDownloadListener(ChatMessageAdapter adapter, com.calretix.imparty2.data.Message message) {
        this.adapter = adapter;
        this.message = message;
    }
    
    @Override
    public void onClick(View v) {
        MessagingService.getInstance().downloadMedia(message);
    }
}
