/*
 * Drives the own-profile screen and the linked-account list from the drawer. Each change is
 * checked on screen and also as another signed-in peer reads it from the server through
 * get_user.php. Each test signs a peer in first, then signs the app's user in through signIn(),
 * which returns the server uid that profile() needs. edit() and lastDialog() act on the newest
 * dialog in the host's list, so they must run right after the tap that opens it. linked() reads
 * the service's account list to check sync flags and removals.
 */
package com.calretix.imparty2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calretix.imparty2.client.SyncAccount;
import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.launcher.Start;
import com.calretix.imparty2.login.GenericLogin;
import com.calretix.imparty2.service.MessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile (name, status, picture) and the linked accounts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAccountsTest {
	/**
	 * A new Host per test, because JUnit 4 builds a fresh instance of the class for each test
	 * method.
	 */
	final Host host = new Host();

	String signIn(String name) {
		// Writes the same preference that the settings screen's force check box sets (see
		// SettingsPushTest), before the first screen starts.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("notifications_force_jpush", true).commit();
		host.launch(ContactListActivity.class);
		Start.signIn(host, "google", name);
		// The account panel, filled from this user's login (not from an earlier test's service).
		assertTrue(host.waitFor(() -> host.top().findViewById(R.id.display_info).getVisibility() == View.VISIBLE
				&& ((TextView) host.top().findViewById(R.id.username)).getText().toString().equals(name), 20000));
		// The uid is looked up on the server by provider and name; profile() and the server checks
		// key on it.
		return host.server.uidOf("google", name);
	}

	/** The user's profile as the server gives it to anyone. */
	static String profile(Peer peer, String uid, String field) {
		try {
			// Reads the profile as the given peer sees it: get_user.php is called with the uid as
			// username, and one field of the JSON reply is returned.
			return new JSONObject(peer.call("get_user.php", null, "username", uid)).getString(field);
		} catch (Exception e) {
			// Checked exceptions are wrapped so this can run inside waitFor lambdas, which cannot
			// throw them.
			throw new IllegalStateException(e);
		}
	}

	AlertDialog lastDialog() {
		// The newest dialog is the last one in host.dialogs(); with no dialog open, get(-1)
		// throws.
		return (AlertDialog) host.dialogs().get(host.dialogs().size() - 1);
	}

	void edit(View field, String text) {
		// Tapping a profile field opens an editor dialog; its input is filled, then confirmed with
		// the positive button.
		field.performClick();
		AlertDialog editor = lastDialog();
		((EditText) editor.findViewById(R.id.input)).setText(text);
		editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	SyncAccount linked(String account) {
		// Linear search of the service's accounts by account name; returns null once the account
		// is gone, which the removal step asserts.
		for (SyncAccount a : MessagingService.getInstance().getAccounts()) if (a.account.equals(account)) return a;
		return null;
	}

	@Test
	public void profileChangesNameStatusAndPicture() throws Exception {
		// The peer signs in first so it can read this user's profile from the server later.
		Peer other = Peer.signIn("facebook", "otro.prof@example.com");
		String pia = signIn("pia.prof@example.com");
		host.top().findViewById(R.id.drawer).findViewById(R.id.imageView2).performClick();
		assertTrue(host.waitFor(() -> host.top(ProfileActivity.class) != null, 10000));
		ProfileActivity screen = host.top(ProfileActivity.class);
		TextView name = (TextView) screen.findViewById(R.id.profile_name);
		TextView status = (TextView) screen.findViewById(R.id.profile_status);
		// The starting name is the sign-in name up to the @.
		assertEquals("pia.prof", name.getText().toString());

		edit(name, "Pia Prof");
		assertTrue(host.waitFor(() -> name.getText().toString().equals("Pia Prof"), 20000));
		// Checked as the other peer sees it, so the change reached the server and not just the
		// label.
		assertEquals("Pia Prof", profile(other, pia, "name"));
		edit(status, "Leyendo");
		assertTrue(host.waitFor(() -> status.getText().toString().equals("Leyendo"), 20000));
		assertEquals("Leyendo", profile(other, pia, "status"));

		// The picture: the gallery answers with a real small JPEG, which is uploaded and set.
		screen.findViewById(R.id.profile_avatar).performClick();
		// The avatar tap opens ChangePictureActivity, which sends a picker request out of the app;
		// host.external collects that request.
		assertTrue(host.waitFor(() -> host.top(ChangePictureActivity.class) != null && !host.external.isEmpty(), 10000));
		Host.Screen gallery = host.external.get(0);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File jpeg = new File(host.app.getCacheDir(), "yo.jpg");
		// A 50 by 40 RGB image is written as JPEG into the cache dir, so the returned URI points
		// to a readable file.
		ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		host.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		// The picture screen closes after the upload, which leaves the profile screen on top.
		assertTrue(host.waitFor(() -> host.top() == screen, 20000));
		String avatar = profile(other, pia, "avatar");
		// The server stored the upload under its media path: the API URL with /v1 replaced by
		// /media/.
		assertTrue(avatar, avatar.startsWith(host.server.apiUrl().replace("/v1", "/media/")));
		// The service's own login result also picks up the new avatar.
		assertTrue(host.waitFor(() -> avatar.equals(MessagingService.getInstance().loginResult.avatar), 20000));
	}

	@Test
	public void linkedAccountIsAddedChosenForSyncUsedAsAvatarAndRemoved() throws Exception {
		Peer other = Peer.signIn("facebook", "otro.acc@example.com");
		String quim = signIn("quim.acc@example.com");
		ContactListActivity main = host.top(ContactListActivity.class);
		View drawer = main.findViewById(R.id.drawer);
		ListView accounts = (ListView) drawer.findViewById(R.id.accounts);
		// Right after sign-in, only the sign-in account is listed.
		assertEquals(1, accounts.getCount());

		// Add a Twitter account: provider list, provider screen, its result page.
		drawer.findViewById(R.id.add_account).performClick();
		// Item 2 of the add-account dialog opens GenericLogin; its web view is then driven by
		// hand.
		shadowOf(lastDialog()).clickOnItem(2);
		assertTrue(host.waitFor(() -> host.top(GenericLogin.class) != null, 10000));
		WebView page = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		// onPageFinished is called directly with a result URL, as the login page's redirect would;
		// its query carries result, provider, username and hash.
		shadowOf(page).getWebViewClient().onPageFinished(page,
				"https://accounts.example/flogin.php?result=ok&provider=twitter&username=quim_tw&hash=x&expires=0");
		assertTrue(host.waitFor(() -> accounts.getCount() == 2, 20000));
		// The new identity resolves to the signed-in user's uid, so it was linked to this user
		// rather than signed in as someone new.
		assertEquals(quim, host.server.uidOf("twitter", "quim_tw"));
		assertEquals("quim_tw", ((SyncAccount) accounts.getItemAtPosition(1)).account);

		// Settings: its check box takes the Twitter account out of the sync.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertTrue(host.waitFor(() -> host.top(SettingsActivity.class) != null, 10000));
		ListView choices = (ListView) host.top().findViewById(R.id.linked_accounts);
		// Row order in the settings list is not assumed: the row is chosen by checking which
		// account sits at position 0.
		int row = ((SyncAccount) choices.getItemAtPosition(0)).account.equals("quim_tw") ? 0 : 1;
		choices.getChildAt(row).findViewById(R.id.acc_check).performClick();
		// Only the unchecked account loses its sync flag; the sign-in account stays active.
		assertEquals(false, linked("quim_tw").active);
		assertEquals(true, linked("quim.acc@example.com").active);
		// Closing settings returns to the main screen, whose drawer list is used next.
		host.top().finish();
		assertTrue(host.waitFor(() -> host.top() == main, 10000));

		// Its picture (the provider's, shown in the drawer) as avatar.
		String picture = ((SyncAccount) accounts.getItemAtPosition(1)).picture;
		// The provider picture, as listed in the drawer, lives on the server's media path.
		assertTrue(picture, picture.startsWith(host.server.apiUrl().replace("/v1", "/media/")));
		// Tapping the drawer row opens an actions dialog titled with the account name; its item 0
		// makes that picture the avatar.
		accounts.performItemClick(accounts.getChildAt(1), 1, 1);
		AlertDialog actions = lastDialog();
		assertEquals("quim_tw", shadowOf(actions).getTitle().toString());
		shadowOf(actions).clickOnItem(0);
		// Done when the server's avatar equals the account picture and every dialog has closed.
		assertTrue(host.waitFor(() -> profile(other, quim, "avatar").equals(picture) && host.dialogs().isEmpty(), 20000));
		// The re-login kept the accounts that stayed, with their sync choice.
		assertEquals(false, linked("quim_tw").active);

		// Remove it: gone from the server, the drawer and the accounts table; the rest stays.
		accounts.performItemClick(accounts.getChildAt(1), 1, 1);
		// Item 1 of the same actions dialog removes the account.
		shadowOf(lastDialog()).clickOnItem(1);
		assertTrue(host.waitFor(() -> accounts.getCount() == 1 && linked("quim_tw") == null, 20000));
		// The server no longer resolves the removed identity to any uid.
		assertNull(host.server.uidOf("twitter", "quim_tw"));
		assertEquals(true, linked("quim.acc@example.com").active);
	}
}
