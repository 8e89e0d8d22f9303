/*
 * Supplies one provider's login page address to the shared web login flow, and on success clears
 * the web view's session cookies.
 */
package com.calretix.imparty2.login;

import android.webkit.CookieManager;

import java.util.HashMap;

public class TwitterLoginActivity extends GenericLogin{

	@Override
	String getLoginUrl() {
		return "https://api.messenger.example/auth/twitter.php";
	}

	@Override
	void onLoginResult(HashMap<String, String> values) {
		CookieManager.getInstance().removeSessionCookie();
	}
}
