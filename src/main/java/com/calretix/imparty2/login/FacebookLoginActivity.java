/*
 * Supplies one provider's login page address to the shared web login flow; on success its hook
 * reads the returned hash.
 */
package com.calretix.imparty2.login;

import java.util.HashMap;

public class FacebookLoginActivity extends GenericLogin{

	@Override
	String getLoginUrl() {
		return "https://api.messenger.example/auth/facebook.php";
	}

	@Override
	void onLoginResult(HashMap<String, String> values) {
		String hash = values.get("hash");
	}
}
