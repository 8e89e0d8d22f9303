/*
 * Opens a downloaded picture of a chat message in the viewer the system offers for image/*: the
 * file is saved without an extension, so its name tells no type.
 */
package com.calretix.imparty2.adapter;

import java.io.File;

class ImageClickListener extends FileOpenListener {

	ImageClickListener(ChatMessageAdapter adapter, File file) {
		super(adapter, file);
	}

	@Override
	String type() {
		return "image/*";
	}
}
