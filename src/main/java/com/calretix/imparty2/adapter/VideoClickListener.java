/*
 * Opens a downloaded video of a chat message in the viewer the system offers for its type, as
 * FileOpenListener does for any file.
 */
package com.calretix.imparty2.adapter;

import java.io.File;

class VideoClickListener extends FileOpenListener {

	VideoClickListener(ChatMessageAdapter state, File file) {
		super(state, file);
	}
}
