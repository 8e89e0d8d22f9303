/*
 * Drives the login WebView's header and menu state from page events and detects the page that ends
 * the login. onPageStarted marks loading and shows the URL, and onPageFinished clears loading and
 * hands any result query to the login.
 */
package com.calretix.imparty2.login;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calretix.imparty2.AppUtils;

import java.util.HashMap;

class GenericLoginWebViewClient extends WebViewClient {

	final GenericLogin login;

	GenericLoginWebViewClient(GenericLogin login) {
		this.login = login;
	}

	@Override
	public void onPageFinished(WebView webview, String url) {
		super.onPageFinished(webview, url);
		login.getSupportActionBar().setTitle(webview.getTitle());
		try {
			login.loading = false;
			login.invalidateOptionsMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("GenericLogin", "URL: " + url);
		// Only flogin.php is a result page; e.g. .../flogin.php?a=1 goes to handleLoginResult with its
		// parsed pairs, while a bare .../flogin.php shows dialog 1.
		if (url.contains("flogin.php")) {
			// A query string carries the login result; without one the login failed
			if(url.indexOf("?") >= 0) {
				final HashMap<String, String> tokenPayload = AppUtils.parseQuery(url);
				login.handleLoginResult(tokenPayload);
			} else {
				login.showDialog(1);
			}
		}
	}

	@Override
	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		super.onPageStarted(webview, url, favicon);
		login.loading = true;
		login.getSupportActionBar().setIcon(new BitmapDrawable(favicon));
		login.getSupportActionBar().setTitle(webview.getTitle());
		login.getSupportActionBar().setSubtitle(url);
		login.invalidateOptionsMenu();
	}

	@Override
	public void onReceivedSslError(WebView webview, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

}
