/*
 * Opens a downloaded picture of a chat message in the viewer the system offers for its type, as
 * FileOpenListener does for any file.
 */
package com.calretix.imparty2.adapter;

import java.io.File;

class ImageClickListener extends FileOpenListener {

	ImageClickListener(ChatMessageAdapter state, File file) {
		super(state, file);
	}
}
