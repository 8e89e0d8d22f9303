/*
 * Handles taps on an audio message bubble. When the file is missing it downloads it; otherwise it
 * toggles playback through the single MediaPlayer and playingMessageId held on the adapter, where
 * an empty id means nothing is playing. Each state change asks the messaging service to refresh
 * the message so its row redraws.
 */
package com.calretix.imparty2.adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.service.MessagingService;

import java.io.File;

class AudioClickListener implements View.OnClickListener {

	final ChatMessageAdapter adapter;

	final File file;
	final Message message;


	AudioClickListener(ChatMessageAdapter adapter, File file, Message message) {
		this.adapter = adapter;
		this.file = file;
		this.message = message;
	}

	@Override
	public void onClick(View v) {

		if (file.exists()) {

			// Audio already exists, play it or stop it.

			if (message.id.equals(adapter.playingMessageId)) {
				// Stop the audio that is playing
				adapter.player.stop();
				adapter.player.release();

				// Notice that nothing is playing
				adapter.playingMessageId = "";

				// Re-render
				MessagingService.getInstance().scheduleRefresh(message, 100, -1);
			}
			else {
				// Let's play some music...
				if(!adapter.playingMessageId.equals(""))
				{
					// The old player must be stopped before adapter.player is replaced below, or its
					// reference is lost while it keeps playing.
					adapter.player.stop();
					adapter.player.release();
				}

				try {
					adapter.player = new MediaPlayer();
					adapter.player.setDataSource(file.getAbsolutePath());
					adapter.player.prepare();
					adapter.player.start();

					adapter.player.setOnCompletionListener(new AudioCompletionListener(this));

					// Set playing state (for rendering UI)
					adapter.playingMessageId = message.id;

					// The last argument is the clip length plus 600 ms, so a 3,000 ms clip passes
					// 3,600.
					MessagingService.getInstance().scheduleRefresh(message, 500,
							adapter.player.getDuration() + 600);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(adapter.context, "Error!", Toast.LENGTH_SHORT)
							.show();
					adapter.player.release();
					// The old player was released above, so nothing is playing now
					adapter.playingMessageId = "";
				}
			}

		} else {
			// Missing media. download!
			MessagingService.getInstance().downloadMedia(message);
		}

	}
}
