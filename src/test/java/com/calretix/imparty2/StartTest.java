/*
 * Checks app start-up under the host. The cases are the screen shown with and without saved
 * credentials, the loading panel followed by the account panel, and the error shown when the
 * server never answers. It also covers the crash-reporter setup and the credential check. It holds
 * helpers the other test classes share: Line controls every HTTP route through the JVM's proxy
 * selector, quiet() tells when the app's threads are idle, stop() ends the service between tests,
 * and saveSignIn() stores credentials as a past run would. Tests that install a Line rely on end()
 * to open its latch and restore the selector before stopping.
 */
package com.calretix.imparty2;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretix.imparty2.client.SyncAccount;
import com.calretix.imparty2.data.ImageLoader;
import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.service.MessagingService;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** A 1x1 PNG picture. */
	static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

	/**
	 * The device's line, installed as the JVM's proxy selector: every HTTP call waits until it is
	 * open, then goes straight, or, once cut, to a local socket that hangs up (no answer).
	 */
	static class Line extends ProxySelector {
		/**
		 * Stays closed until the test opens it or cut() runs; select() blocks on it, which keeps
		 * calls pending.
		 */
		final CountDownLatch open = new CountDownLatch(1);
		/**
		 * Counts the connections the cut line accepted, which tests use to know a call was
		 * attempted.
		 */
		final AtomicInteger hangUps = new AtomicInteger();
		/**
		 * Volatile because select() reads it on the app's threads while cut() sets it on the
		 * test's thread.
		 */
		volatile Proxy route = Proxy.NO_PROXY;

		Line cut() throws IOException {
			// A loopback socket on a free port, with a backlog of 50.
			ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread closer = new Thread(null, () -> {
				while (true) {
					// Each accepted call is counted, read until the client sends a byte or closes,
					// then closed with no reply.
					try (Socket call = socket.accept()) {
						hangUps.incrementAndGet();
						call.getInputStream().read();
					} catch (IOException e) {
						return;
					}
				}
			}, "line");
			// The thread is named "line" so quiet() ignores it, and it is a daemon so it does not
			// keep the JVM running.
			closer.setDaemon(true);
			closer.start();
			// Set before the latch is counted down, so threads released by the latch already see
			// the cut route.
			route = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", socket.getLocalPort()));
			open.countDown();
			return this;
		}

		@Override
		public List<Proxy> select(URI uri) {
			try {
				// Calls made before cut() or an open wait here; on interrupt, the flag is restored
				// and the current route is returned.
				open.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// One route per request: NO_PROXY while open, or the local hang-up socket once cut.
			return Collections.singletonList(route);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	}

	/**
	 * The selector in place before any test, put back in end().
	 */
	final ProxySelector direct = ProxySelector.getDefault();
	final Line line = new Line();
	Host host;

	@After
	public void end() {
		// Opening the latch first releases any call still waiting in select(), so the app's
		// threads can finish before stop().
		line.open.countDown();
		ProxySelector.setDefault(direct);
		stop(host);
	}

	/** True when no thread but this one (and the line's) runs the app's code. */
	static boolean quiet() {
		// Looks through every live thread's stack; any frame from a com.calretix class means the
		// app is still working.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getName().equals("line")) continue;
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.calretix.")) return false;
			}
		}
		return true;
	}

	/**
	 * Once the app's threads are done, stops the service as the end of the process would: it lives
	 * in a static, and the next test's screens would find it.
	 */
	static void stop(Host host) {
		// The wait's result is not checked; the service is stopped either way.
		host.waitFor(StartTest::quiet, 10000);
		host.app.stopService(new Intent(host.app, MessagingService.class));
		host.step();
	}

	/** Signs the account in as an earlier run of the app would have: its uid and credential token are saved. */
	static String saveSignIn(Host host, String provider, String name) throws Exception {
		// get_token.php returns the uid and token for this provider and name, with hash x sent.
		JSONObject token = new JSONObject(Peer.post(null, "get_token.php", null, "provider", provider, "username", name, "hash", "x"));
		PrefsHelper.saveCredentials(host.app, token.getString("uid"), token.getString("token"));
		return token.getString("uid");
	}

	static boolean shown(ContactListActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void notSignedInOpensTheSignInScreen() {
		host = new Host();
		host.launch(ContactListActivity.class);
		assertTrue(host.waitFor(() -> host.top(LoginActivity.class) != null, 5000));
		assertTrue(host.screenText().contains("Iniciar sesion"));
		assertTrue(host.screenText().contains("Cuenta"));
		assertNull(host.service(MessagingService.class));
	}

	@Test
	public void signedInShowsLoadingThenTheAccountPanel() throws Exception {
		host = new Host();
		Peer ana = Peer.signIn("google", "ana@example.com");
		// Uploads the PNG straight to the media endpoint, the API URL with /v1 replaced by
		// /media/upload.php, and reads the url field from the JSON reply.
		HttpURLConnection upload = (HttpURLConnection) new URL(host.server.apiUrl().replace("/v1", "/media/upload.php")).openConnection();
		upload.setDoOutput(true);
		upload.getOutputStream().write(PNG);
		// With \A as the delimiter, Scanner returns the whole body as one token.
		String avatar = new JSONObject(new Scanner(upload.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("url");
		ana.call("edit_profile.php", null, "avatar", avatar);
		saveSignIn(host, "google", "ana@example.com");

		// The uncut line holds every call, so the loading panel can be observed before any reply
		// arrives.
		ProxySelector.setDefault(line);
		ContactListActivity start = host.launch(ContactListActivity.class);
		// The service starts with the screen, before any server reply.
		assertNotNull(host.service(MessagingService.class));
		assertTrue(shown(start, R.id.loading_info));
		assertFalse(shown(start, R.id.display_info));

		// Opening the line lets the login through, and the account panel replaces the loading one.
		line.open.countDown();
		assertTrue(host.waitFor(() -> shown(start, R.id.display_info), 10000));
		assertFalse(shown(start, R.id.loading_info));
		View drawer = start.findViewById(R.id.drawer);
		assertEquals("ana@example.com", ((TextView) drawer.findViewById(R.id.username)).getText().toString());
		assertEquals("ana@example.com", ((TextView) drawer.findViewById(R.id.textView2)).getText().toString());
		ListView accounts = (ListView) drawer.findViewById(R.id.accounts);
		// One linked account, the one used to sign in; its row shows the part before the @ and the
		// full name.
		assertEquals(1, accounts.getAdapter().getCount());
		assertEquals("google", ((SyncAccount) accounts.getAdapter().getItem(0)).provider);
		View row = accounts.getAdapter().getView(0, null, accounts);
		assertEquals("ana", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("ana@example.com", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		ImageView picture = (ImageView) drawer.findViewById(R.id.imageView2);
		// The drawer picture is the very bitmap held in the memory cache under the avatar URL, not
		// a copy.
		assertTrue(host.waitFor(() -> ImageLoader.BitmapCache.getMemory(avatar) != null && picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap() == ImageLoader.BitmapCache.getMemory(avatar), 10000));
	}

	@Test
	public void noAnswerFromTheServerShowsTheError() throws Exception {
		host = new Host();
		saveSignIn(host, "twitter", "bea");
		// cut() both routes calls to the hang-up socket and opens the latch.
		ProxySelector.setDefault(line.cut());
		ContactListActivity start = host.launch(ContactListActivity.class);
		// With no reply, the error panel shows and both other panels stay hidden.
		assertTrue(host.waitFor(() -> shown(start, R.id.display_error), 10000));
		assertEquals("No data connection", ((TextView) start.findViewById(R.id.error)).getText().toString());
		assertFalse(shown(start, R.id.loading_info));
		assertFalse(shown(start, R.id.display_info));
	}

	@Test
	public void applicationSetsUpCrashReports() {
		host = new Host();
		assertTrue(host.app instanceof Application);
		// The crash reporter is installed as the default handler for uncaught exceptions and
		// reports in silent mode.
		assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
		assertEquals("http://crash.example/crash.php?app=YOUR_APP_ID", ACRA.getConfig().formUri());
		assertEquals(ReportingInteractionMode.SILENT, ACRA.getConfig().mode());
	}

	@Test
	public void signedInNeedsBothUidAndToken() {
		host = new Host();
		// An empty uid or an empty token each counts as signed out; clearCredentials signs out
		// again.
		PrefsHelper.saveCredentials(host.app, "1001", "");
		assertFalse(PrefsHelper.isLoggedIn(host.app));
		PrefsHelper.saveCredentials(host.app, "", "token");
		assertFalse(PrefsHelper.isLoggedIn(host.app));
		PrefsHelper.saveCredentials(host.app, "1001", "token");
		assertTrue(PrefsHelper.isLoggedIn(host.app));
		PrefsHelper.clearCredentials(host.app);
		assertFalse(PrefsHelper.isLoggedIn(host.app));
	}
}
