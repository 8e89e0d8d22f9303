/*
 * Checks how messages get pushed to the app, what the settings screen writes, logout, and how an
 * expired server session is handled. It also checks the push client's reconnect backoff. signIn()
 * drives the sign-in screens and returns only once the account panel shows the name. end() stops
 * the service after each test. One test calls ServerApi directly, setting a session listener on it
 * and clearing it again.
 */
package com.calretix.imparty2;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.launcher.Start;
import com.calretix.imparty2.service.MessagingService;
import com.calretix.push.PushClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {

	Host host;

	@After
	public void end() {
		StartTest.stop(host);
	}

	/** Signs in through the screens and waits until the service has logged in (push registered) and the account panel shows it. */
	ContactListActivity signIn(String provider, String name) {
		Start.signIn(host, provider, name);
		ContactListActivity main = host.top(ContactListActivity.class);
		TextView user = (TextView) main.findViewById(R.id.username);
		// Ready only when the panel is visible and shows this name, not an earlier user's.
		assertTrue(host.waitFor(() -> main.findViewById(R.id.display_info).getVisibility() == View.VISIBLE
				&& user.getText().toString().equals(name), 10000));
		return main;
	}

	@Test
	public void gcmByDefaultSocketOnceTheSettingsForceItAndLogoutSignsOut() throws Exception {
		host = new Host();
		Peer fede = Peer.signIn("facebook", "fede@example.com");
		host.launch(ContactListActivity.class);
		ContactListActivity main = signIn("google", "eva@example.com");
		String eva = host.server.uidOf("google", "eva@example.com");
		fede.send(eva, "f1", "hola eva");
		// By default, the other peer's message lands in the server's push queue for this uid as
		// one entry carrying the message id, and no push socket is open.
		List<Map<String, String>> gcm = host.server.takeGcmPushes(eva);
		assertEquals(1, gcm.size());
		assertEquals("f1", gcm.get(0).get("_id"));
		assertFalse(host.server.pushConnected(eva));

		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertTrue(host.waitFor(() -> host.top(SettingsActivity.class) != null, 5000));
		SettingsActivity settings = host.top(SettingsActivity.class);
		((CheckBox) settings.findViewById(R.id.force_jpush)).performClick();
		((CheckBox) settings.findViewById(R.id.show_joined)).performClick();
		// The force box writes true to the default preferences; the show-joined box writes false
		// to the imparty preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("notifications_force_jpush", false));
		assertFalse(host.app.getSharedPreferences("imparty", 0).getBoolean("show_joined", true));

		// The app's threads are left to finish before logout.
		assertTrue(host.waitFor(StartTest::quiet, 10000));
		settings.findViewById(R.id.logout_button).performClick();
		// Logout returns to the sign-in screen with its provider dialog, clears the saved
		// credentials and stops the service.
		assertTrue(host.waitFor(() -> host.top(LoginActivity.class) != null && !host.dialogs().isEmpty(), 5000));
		assertFalse(PrefsHelper.isLoggedIn(host.app));
		assertNull(host.service(MessagingService.class));

		signIn("google", "eva@example.com");
		// The force setting outlives logout: the next sign-in opens the push socket.
		assertTrue(host.waitFor(() -> host.server.pushConnected(eva), 10000));
	}

	@Test
	public void expiredSessionLogsInAgainAndLaterCallsWork() throws Exception {
		host = new Host();
		Peer hugo = Peer.signIn("facebook", "hugo@example.com");
		host.launch(ContactListActivity.class);
		signIn("google", "gil@example.com");
		// The sign-in's own calls end first: a login still under way when the session ends waits on itself.
		assertTrue(host.waitFor(StartTest::quiet, 10000));
		MessagingService service = host.service(MessagingService.class);
		// Kept to detect the token change after the server expires the session.
		String session = service.loginResult.token;

		host.server.expireSession(host.server.uidOf("google", "gil@example.com"));
		service.sendText(hugo.uid, "uno");
		// A send on an expired session makes the service log in again, which gives it a new token.
		assertTrue(host.waitFor(() -> !session.equals(service.loginResult.token), 10000));
		service.sendText(hugo.uid, "dos");
		// The later message reaches the server under the new session.
		assertTrue(host.waitFor(() -> {
			for (Map<String, String> m : host.server.pendingMessages(hugo.uid)) {
				if (m.get("message").equals("dos")) return true;
			}
			return false;
		}, 10000));
	}

	@Test
	public void onlyANoLoginReplyCallsTheSessionListener() throws Exception {
		host = new Host();
		Peer kim = Peer.signIn("twitter", "kim");
		int[] calls = {0};
		Thread me = Thread.currentThread();
		// Counts only calls made on the test thread, so a listener run on another thread would
		// leave the count at 0.
		ServerApi.setSessionListener(() -> calls[0] += Thread.currentThread() == me ? 1 : 0);
		ServerApi.setAuthToken(kim.session);
		assertTrue(ServerApi.setStatus("hola"));
		// An unknown user gives null and does not count as a lost session.
		assertNull(ServerApi.getUser("nobody"));
		assertEquals(0, calls[0]);
		host.server.expireSession(kim.uid);
		// Only a reply saying the session is gone calls the listener, and only once.
		assertFalse(ServerApi.setStatus("adios"));
		assertEquals(1, calls[0]);
		ServerApi.setSessionListener(null);
		// With the listener cleared, the same failure calls nothing.
		assertFalse(ServerApi.setStatus("adios"));
		assertEquals(1, calls[0]);
	}

	@Test
	public void reconnectWaitsOneAndAHalfTimesTheCubeOfTheRetriesInWholeSeconds() {
		host = new Host();
		PushClient client = new PushClient("127.0.0.4");
		// After n disconnects the delay is 1.5 × n³ seconds with the fraction dropped, capped at
		// 1500. For example, n=3 gives 40.5 → 40, n=5 gives 187.5 → 187, and n=11 would give 1996
		// but stays at 1500.
		long[] seconds = {0, 1, 12, 40, 96, 187, 324, 514, 768, 1093, 1500, 1500};
		for (long s : seconds) {
			assertEquals(s * 1000, client.getReconnectDelay());
			client.onDisconnected();
		}
	}
}
