/*
 * Replaces the header icon with the page icon, run through login.addBorder with 5, when WebView
 * reports it; this overrides the raw favicon set at page start.
 */
package com.calretix.imparty2.login;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class GenericLoginChromeClient extends WebChromeClient {
	
	final GenericLogin login;

	GenericLoginChromeClient(GenericLogin login) {
		this.login = login;
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		login.getSupportActionBar().setIcon(new BitmapDrawable(
				login.addBorder(icon, 5)));
	}
}
