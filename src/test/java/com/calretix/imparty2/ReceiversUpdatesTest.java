/*
 * Exercises the app's broadcast handling and its update check against the host's local server. The
 * cases are boot completion, connectivity changes and a newer published version. The proxy
 * selector in place when the instance is built is kept in direct and put back in end(). This
 * undoes tests that install a StartTest.Line; StartTest.stop() then ends the service so it does
 * not carry into the next test. updateDialog() and answerUpdate() find the update prompt among the
 * open dialogs and answer it through the notification that opens it.
 */
package com.calretix.imparty2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.service.MessagingService;
import com.calretix.imparty2.service.UpdatesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversUpdatesTest {

	/**
	 * Captured per instance, before any test swaps the JVM-wide selector.
	 */
	final ProxySelector direct = ProxySelector.getDefault();
	Host host;

	@After
	public void end() {
		// Restored first, so stop() and later tests reach the server without the cut line.
		ProxySelector.setDefault(direct);
		StartTest.stop(host);
	}

	@Test
	public void bootStartsTheServiceOnlyWhenSignedIn() throws Exception {
		host = new Host();
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Without saved credentials, the boot broadcast leaves no service running.
		host.step();
		assertNull(host.service(MessagingService.class));
		StartTest.saveSignIn(host, "google", "irene@example.com");
		// Once credentials are saved, the same broadcast starts the service, which then logs in.
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(host.waitFor(() -> host.service(MessagingService.class) != null && host.service(MessagingService.class).isLoggedIn(), 10000));
	}

	@Test
	public void connectivityChangeSendsTheMessagesLeftPending() throws Exception {
		host = new Host();
		Peer juan = Peer.signIn("facebook", "juan@example.com");
		StartTest.saveSignIn(host, "google", "ivan@example.com");
		host.launch(ContactListActivity.class);
		MessagingService service = host.service(MessagingService.class);
		// Waits for the login and for the app's threads to finish, so the send below is the only
		// call the cut line meets.
		assertTrue(host.waitFor(() -> service.isLoggedIn() && StartTest.quiet(), 10000));

		// From here on, every connection reaches a socket that hangs up without replying.
		StartTest.Line line = new StartTest.Line().cut();
		ProxySelector.setDefault(line);
		service.sendText(juan.uid, "pendiente");
		// At least one connection was dropped and the app's threads are idle, so the send has
		// failed.
		assertTrue(host.waitFor(() -> line.hangUps.get() > 0 && StartTest.quiet(), 10000));
		ProxySelector.setDefault(direct);
		// The message is kept locally with status 0, and the server holds nothing for the
		// recipient.
		assertEquals(0, service.getMessages(juan.uid).get(0).status);
		assertTrue(host.server.pendingMessages(juan.uid).isEmpty());

		// With the direct route back, a connectivity broadcast makes the app resend what was left;
		// the local status becomes 1 once the server has the message.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(host.waitFor(() -> host.server.pendingMessages(juan.uid).size() == 1, 10000));
		assertEquals("pendiente", host.server.pendingMessages(juan.uid).get(0).get("message"));
		assertTrue(host.waitFor(() -> service.getMessages(juan.uid).get(0).status == 1, 5000));
	}

	AlertDialog updateDialog() {
		for (Dialog dialog : host.dialogs()) {
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			// Matched on the exact message text, so if that string changes this returns null.
			if (message != null && message.getText().toString().equals("Hay una nueva version de IMParty. Descargar?")) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Taps the update notification, which opens ContactListActivity, and answers its dialog. */
	void answerUpdate(ShadowNotificationManager notifications, int button) throws Exception {
		// Notification 102 is the one titled as the update; its content intent opens
		// ContactListActivity with the prompt.
		Notification update = notifications.getNotification(102);
		assertEquals("IMParty Update", update.extras.getString(Notification.EXTRA_TITLE));
		update.contentIntent.send();
		assertTrue(host.waitFor(() -> updateDialog() != null, 5000));
		updateDialog().getButton(button).performClick();
		// Runs the click's work before the caller checks its effects.
		host.step();
	}

	@Test
	public void newerVersionIsNotifiedThenIgnoredOrDownloadedAndInstalled() throws Exception {
		host = new Host();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
		SharedPreferences update = host.app.getSharedPreferences("update", 0);
		// Versions are published under the running app's signature hash, upper-cased.
		String cert = AppUtils.appSignatureHash(host.app).toUpperCase();
		host.server.publishVersion(cert, 2, new byte[] {2});
		StartTest.saveSignIn(host, "google", "lola@example.com");
		host.launch(ContactListActivity.class);
		assertTrue(host.waitFor(() -> notifications.getNotification(102) != null, 10000));
		// The update first shows up only as a notification; no prompt opens until it is tapped.
		assertNull(updateDialog());

		// Declining clears the notification, and a fresh launch shows no prompt for that version.
		answerUpdate(notifications, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.waitFor(StartTest::quiet, 10000));
		assertNull(notifications.getNotification(102));
		host.launch(ContactListActivity.class);
		assertNull(updateDialog());

		byte[] apk = new byte[300000];
		// A seeded Random gives a fixed 300000-byte APK body to compare after the download.
		new Random(3).nextBytes(apk);
		host.server.publishVersion(cert, 3, apk);
		// A connectivity broadcast triggers a new check; the stored version becomes 3 and the
		// notification returns.
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(host.waitFor(() -> update.getString("version", "").equals("3") && notifications.getNotification(102) != null, 10000));
		answerUpdate(notifications, AlertDialog.BUTTON_POSITIVE);
		// Accepting downloads the APK and sends an install request out of the app.
		assertTrue(host.waitFor(() -> !host.external.isEmpty(), 10000));
		Intent install = host.external.get(0).intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// Saved in the files dir as IMParty-<version>.apk, here IMParty-3.apk, holding exactly the
		// bytes served.
		assertEquals(new File(host.app.getFilesDir(), "IMParty-3.apk"), file);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Notifications 101 and 102 are both cleared once the install request goes out.
		assertNull(notifications.getNotification(101));
		assertNull(notifications.getNotification(102));
	}

	@Test
	public void updateIsAvailableOnlyForANewerVersionThatIsNotIgnored() {
		host = new Host();
		UpdatesManager updates = new UpdatesManager(host.app);
		SharedPreferences prefs = host.app.getSharedPreferences("update", 0);
		// Cases in order: no stored version gives false; 1 is not newer than the running app; 2
		// is; an ignore_version of 2 hides it; a non-numeric version gives false.
		assertFalse(updates.isUpdateAvailable());
		prefs.edit().putString("version", "1").commit();
		assertFalse(updates.isUpdateAvailable());
		prefs.edit().putString("version", "2").commit();
		assertTrue(updates.isUpdateAvailable());
		prefs.edit().putString("ignore_version", "2").commit();
		assertFalse(updates.isUpdateAvailable());
		prefs.edit().putString("version", "x").commit();
		assertFalse(updates.isUpdateAvailable());
	}
}
