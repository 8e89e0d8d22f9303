/*
 * The app's start, run by the README's start command under Robolectric: the stand-in chat service
 * from stubs/ is started and the app's address settings point at it, then ContactListActivity is
 * launched as Android's launcher would, and the services and activities the app asks for are
 * created. It prints the visible texts of the screen and writes target/screen.png.
 * With -Dstart.user=PROVIDER:NAME (e.g. google:ana@example.com) that account first signs in through
 * the app's own sign-in screens, as a person would, so the start shows the signed-in screen.
 */
package com.calretix.imparty2.launcher;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calretix.imparty2.ContactListActivity;
import com.calretix.imparty2.LoginActivity;
import com.calretix.imparty2.login.GenericLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		host.launch(ContactListActivity.class);
		String user = System.getProperty("start.user", "");
		if (!user.isEmpty()) {
			signIn(host, user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));
		}
		host.settle(1500);
		System.out.println("---- screen ----");
		System.out.print(host.screenText());
		System.out.println("----------------");
		File png = new File("target/screen.png");
		host.writePng(png);
		System.out.println("PNG: " + png.getAbsolutePath());
	}

	/**
	 * Picks the provider in the sign-in screen's list, then hands the provider's page the address
	 * of its result page, as the provider's redirect would (its sign-in pages are not rebuilt).
	 */
	public static void signIn(Host host, String provider, String name) {
		int row = java.util.Arrays.asList("", "google", "twitter", "facebook").indexOf(provider);
		host.waitFor(() -> host.top(LoginActivity.class) != null && !host.dialogs().isEmpty(), 5000);
		AlertDialog providers = (AlertDialog) host.dialogs().get(host.dialogs().size() - 1);
		shadowOf(providers).clickOnItem(row);
		host.waitFor(() -> host.top(GenericLogin.class) != null, 5000);
		WebView page = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://accounts.example/flogin.php?result=ok&provider="
				+ provider + "&username=" + Uri.encode(name) + "&hash=signed-in&expires=0");
		host.waitFor(() -> host.top(ContactListActivity.class) != null, 10000);
	}
}
