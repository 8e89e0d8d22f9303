/*
 * Opens a downloaded video of a chat message in the viewer the system offers for video/*: the
 * file is saved without an extension, so its name tells no type.
 */
package com.calretix.imparty2.adapter;

import java.io.File;

class VideoClickListener extends FileOpenListener {

	VideoClickListener(ChatMessageAdapter adapter, File file) {
		super(adapter, file);
	}

	@Override
	String type() {
		return "video/*";
	}
}
