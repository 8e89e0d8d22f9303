/*
 * Opens a downloaded file of a chat message in the viewer the system offers for its type
 * (type(): AppUtils.mimeType of its name), started from the adapter's context.
 */
package com.calretix.imparty2.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calretix.imparty2.AppUtils;

import java.io.File;

class FileOpenListener implements View.OnClickListener {

	final ChatMessageAdapter adapter;

	final File file;

	FileOpenListener(ChatMessageAdapter adapter, File file) {
		this.adapter = adapter;
		this.file = file;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type());
		adapter.context.startActivity(intent);
	}

	String type() {
		return AppUtils.mimeType(file.getAbsolutePath());
	}
}
