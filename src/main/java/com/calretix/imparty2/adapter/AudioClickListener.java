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

	final ChatMessageAdapter state;

	final File file;
	final Message message;


	AudioClickListener(ChatMessageAdapter state, File file, Message message) {
		this.state = state;
		this.file = file;
		this.message = message;
	}

	@Override
	public void onClick(View v) {

		if (file.exists()) {

			// Audio already exists, play it or stop it.

			if (message.id.equals(state.playingMessageId)) {
				// Stop the audio that is playing
				state.player.stop();
				state.player.release();

				// Notice that nothing is playing
				state.playingMessageId = "";

				// Re-render
				MessagingService.getInstance().scheduleRefresh(message, 100, -1);
			}
			else {
				// Let's play some music...
				if(!state.playingMessageId.equals(""))
				{
					// The old player must be stopped before state.player is replaced below, or its
					// reference is lost while it keeps playing.
					state.player.stop();
					state.player.release();
				}

				try {
					state.player = new MediaPlayer();
					state.player.setDataSource(file.getAbsolutePath());
					state.player.prepare();
					state.player.start();

					state.player.setOnCompletionListener(new AudioCompletionListener(this));

					// Set playing state (for rendering UI)
					state.playingMessageId = message.id;

					// The last argument is the clip length plus 600 ms, so a 3,000 ms clip passes
					// 3,600.
					MessagingService.getInstance().scheduleRefresh(message, 500,
							state.player.getDuration() + 600);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(state.context, "Error!", Toast.LENGTH_SHORT)
							.show();
					state.player.release();
					// The old player was released above, so nothing is playing now
					state.playingMessageId = "";
				}
			}

		} else {
			// Missing media. download!
			MessagingService.getInstance().downloadMedia(message);
		}

	}
}
