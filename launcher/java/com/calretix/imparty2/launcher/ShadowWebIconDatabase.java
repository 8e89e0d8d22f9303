/*
 * The device's WebView icon database, which Robolectric does not provide: GenericLogin opens it
 * before loading the provider's page. An empty one that keeps no icons.
 */
package com.calretix.imparty2.launcher;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

	private static final WebIconDatabase database = new WebIconDatabase() {
		public void open(String path) {}
		public void close() {}
		public void removeAllIcons() {}
		public void requestIconForPageUrl(String url, IconListener listener) {}
		public void bulkRequestIconForPageUrl(ContentResolver resolver, String where, IconListener listener) {}
		public void retainIconForPageUrl(String url) {}
		public void releaseIconForPageUrl(String url) {}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return database;
	}
}
