/*
 * Runs when a clip plays to its end: it releases the adapter's shared player, clears the playing
 * id so no row shows as playing, and refreshes the message row.
 */
package com.calretix.imparty2.adapter;

import android.media.MediaPlayer;

import com.calretix.imparty2.service.MessagingService;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

	private final AudioClickListener owner;


	AudioCompletionListener(AudioClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		owner.adapter.player.release();

		// Notice that nothing is playing
		owner.adapter.playingMessageId = "";

		// Re-render
		MessagingService.getInstance().scheduleRefresh(owner.message, 100, -1);
	}
}
