/*
 * Robolectric tests of the new-chat contact picker and of the contact list behind it. Each test
 * signs a user in through the shared Host. It then either drives the screens (chat menu, picker
 * rows, add-account dialog) or writes account and contact rows straight into the app's tables and
 * reads them back through MessagingService. Server-side users come from Peer, or from the SMS
 * steps in phonePeer for a phone login, and small static helpers turn lists and dialogs into uids,
 * names and strings for the assertions.
 */
package com.calretix.imparty2;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calretix.imparty2.client.SyncAccount;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.db.AccountTable;
import com.calretix.imparty2.db.ContactTable;
import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.launcher.PhoneBook;
import com.calretix.imparty2.launcher.Start;
import com.calretix.imparty2.service.MessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New chat: the contacts to pick from (phone book and linked accounts), and adding an account. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own Host.
	 */
	final Host host = new Host();

	/**
	 * The contact list is launched before the login. The wait needs both the visible panel and
	 * this exact name, so a panel still showing another user's name does not end it.
	 */
	void signIn(String name) {
		host.launch(ContactListActivity.class);
		Start.signIn(host, "google", name);
		// The account panel, filled from this user's login (not from an earlier test's service).
		assertTrue(host.waitFor(() -> host.top().findViewById(R.id.display_info).getVisibility() == View.VISIBLE
				&& ((TextView) host.top().findViewById(R.id.username)).getText().toString().equals(name), 20000));
	}

	/**
	 * Returns the list as soon as the picker is on top, while its rows may still be loading;
	 * callers wait for pick_progress to be gone before reading them.
	 */
	ListView openPicker() {
		shadowOf(host.top()).clickMenuItem(R.id.action_chat);
		assertTrue(host.waitFor(() -> host.top(PickContactActivity.class) != null, 10000));
		return (ListView) host.top().findViewById(R.id.pick_list);
	}

	/**
	 * Linear scan by uid that returns the first matching position, or -1 when the uid is absent;
	 * every item is cast, so each must be a Contact.
	 */
	static int row(ListView list, String uid) {
		for (int i = 0; i < list.getCount(); i++) if (((Contact) list.getItemAtPosition(i)).uid.equals(uid)) return i;
		return -1;
	}

	@Test
	public void newChatPicksAContactFromThePhoneBookOrTheLinkedAccountsOrAddsAnAccount() throws Exception {
		// Eva's phone book entry holds her e-mail, which matches her Facebook login below; the
		// stranger's login matches no entry and no linked account, so row returns -1 for him.
		PhoneBook.add("Eva Agenda", "eva.pb@example.com");
		PhoneBook.add("Sin número", null);
		Peer eva = Peer.signIn("facebook", "eva.pb@example.com");
		Peer fede = Peer.signIn("google", "fede.amigo@example.com");
		Peer stranger = Peer.signIn("facebook", "nadie.pb@example.com");
		// A local number in the phone book gets the network's country prefix.
		PhoneBook.add("Pepe", "600 123-456");
		// With "es" as the network country, "600 123-456" becomes 34600123456, the same username
		// that phonePeer registers as "34" + "600123456".
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("es");
		Peer pepe = phonePeer("600123456");
		signIn("lia.pb@example.com");

		ListView list = openPicker();
		assertTrue(host.waitFor(() -> host.top().findViewById(R.id.pick_progress).getVisibility() == View.GONE, 20000));
		assertTrue(row(list, eva.uid) >= 0);
		assertTrue(row(list, fede.uid) >= 0);
		assertTrue(row(list, pepe.uid) >= 0);
		assertEquals(-1, row(list, stranger.uid));
		// The nickname tells where a row came from: "contacts" for a phone-book match, and lia's
		// Google login for Fede, who is listed through that account.
		assertEquals("contacts", ((Contact) list.getItemAtPosition(row(list, eva.uid))).nickname);
		assertEquals("lia.pb@example.com", ((Contact) list.getItemAtPosition(row(list, fede.uid))).nickname);
		// A phone-book match shows as the phone book names it.
		Contact phone = (Contact) list.getItemAtPosition(row(list, pepe.uid));
		assertEquals("Pepe", phone.name);
		assertEquals("phonebook", phone.provider);
		assertTrue(host.screenText(), host.screenText().contains("Pepe"));

		int pick = row(list, eva.uid);
		// Clicking Eva's row opens her chat, whose intent carries her uid in the "username" extra.
		list.performItemClick(list.getChildAt(pick), pick, pick);
		assertTrue(host.waitFor(() -> host.top(MessagesActivity.class) != null, 10000));
		assertEquals(eva.uid, host.top().getIntent().getStringExtra("username"));
		host.top().finish();
		assertTrue(host.waitFor(() -> host.top(ContactListActivity.class) != null, 10000));

		openPicker();
		// Let this sync end here, so that it can't clear the next test's contacts.
		assertTrue(host.waitFor(() -> host.top().findViewById(R.id.pick_progress).getVisibility() == View.GONE, 20000));
		// The add-account button leaves the picker, so the wait needs the contact list on top and
		// at least one dialog; the newest dialog is the provider chooser, with Cancelar first.
		host.top().findViewById(R.id.pick_add_account).performClick();
		assertTrue(host.waitFor(() -> host.top(ContactListActivity.class) != null && !host.dialogs().isEmpty(), 10000));
		AlertDialog providers = (AlertDialog) host.dialogs().get(host.dialogs().size() - 1);
		assertEquals("Cuenta", shadowOf(providers).getTitle().toString());
		assertEquals(Arrays.asList("Cancelar", "Google", "Twitter", "Facebook", "Número de teléfono"), items(providers));
	}

	/** Someone signed in with the phone number +34 NUMBER (SMS code, validation, token). */
	Peer phonePeer(String number) throws Exception {
		// Three server steps. sms.php?send answers with a data object, and the code is the fake
		// server's last SMS to "34" + number with every non-digit stripped. sms.php?validate takes
		// that code with the data as extras and returns an auth query string, whose hash goes to
		// get_token.php with provider phone.
		JSONObject sent = new JSONObject(Peer.post(null, "sms.php?send", new JSONObject().put("cc", "34").put("phone", number).toString()));
		String code = host.server.lastSmsText("34" + number).replaceAll("\\D", "");
		String auth = new JSONObject(Peer.post(null, "sms.php?validate",
				new JSONObject().put("code", code).put("extras", sent.getJSONObject("data")).toString())).getString("auth");
		JSONObject token = new JSONObject(Peer.post(null, "get_token.php", null, "provider", "phone", "username", "34" + number,
				"hash", AppUtils.parseQuery("?" + auth).get("hash")));
		return new Peer(token.getString("uid"), null);
	}

	static List<String> items(AlertDialog dialog) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			out.add(dialog.getListView().getAdapter().getItem(i).toString());
		}
		return out;
	}

	/**
	 * A Twitter contact whose username is its uid; joined goes into joinedService, and these tests
	 * pass only 1 or 0.
	 */
	static Contact contact(String uid, String name, int joined) {
		Contact c = new Contact();
		c.uid = uid;
		c.name = name;
		c.username = uid;
		c.provider = "twitter";
		c.joinedService = joined;
		return c;
	}

	/** Picked contacts come from the synced accounts and the phone book; show_joined hides the others. */
	@Test
	public void contactsToPickComeFromSyncedAccountsAndThePhoneBook() {
		signIn("mia.reglas@example.com");
		// The panel may show the login's answer before login() has saved its accounts.
		SyncAccount own = new SyncAccount();
		own.account = "mia.reglas@example.com";
		own.provider = "google";
		AccountTable accounts = new AccountTable();
		assertTrue(host.waitFor(() -> accounts.existsAccount(own), 20000));
		SyncAccount off = new SyncAccount();
		off.account = "mia_tw";
		off.provider = "twitter";
		// A second account, on Twitter, is stored with sync turned off, so its contact Cid must
		// stay out of the list.
		accounts.insertAccount(off);
		accounts.updateSync(off, false);
		ContactTable contacts = new ContactTable();
		// Rows saved under "contacts" are phone-book contacts. The other owners are the synced
		// Google login, the unsynced Twitter account and an address that is no account of this
		// user (Dora).
		contacts.saveContacts(Arrays.asList(contact("r-1", "Zoe", 1), contact("r-2", "Ana", 0)), "contacts");
		contacts.saveContacts(Arrays.asList(contact("r-3", "Bea", 1)), "mia.reglas@example.com");
		contacts.saveContacts(Arrays.asList(contact("r-4", "Cid", 1)), "mia_tw");
		contacts.saveContacts(Arrays.asList(contact("r-5", "Dora", 1)), "otra@example.com");

		// By default only joined contacts show. Ana, with joinedService 0, appears after Zoe only
		// once show_joined is false.
		assertEquals(Arrays.asList("Bea", "Zoe"), ours(MessagingService.getInstance().getContacts()));
		host.app.getSharedPreferences("imparty", Context.MODE_PRIVATE).edit().putBoolean("show_joined", false).commit();
		assertEquals(Arrays.asList("Bea", "Zoe", "Ana"), ours(MessagingService.getInstance().getContacts()));
	}

	/**
	 * Keeps just this test's rows (uids starting "r-"), in list order, so contacts stored by other
	 * tests don't change the expected names.
	 */
	static List<String> ours(List<Contact> contacts) {
		List<String> names = new ArrayList<String>();
		for (Contact c : contacts) if (c.uid.startsWith("r-")) names.add(c.name);
		return names;
	}
}
