/*
 * Robolectric tests that run the chat app end to end. Each test signs a user in through
 * Start.signIn on a Host and creates other users as Peer objects that call the server's PHP
 * endpoints. It then drives the recent-chats list and MessagesActivity, polling with host.waitFor
 * until the expected screen or MessagingService state appears. Helpers at the end find a row by
 * contact uid, read a row's text or icon resource, and search a view tree for a label. The
 * assertions pin Spanish screen texts and drawable ids, so changing those resources breaks these
 * tests.
 */
package com.calretix.imparty2;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.data.Conversation;
import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.launcher.Start;
import com.calretix.imparty2.service.MessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/** Longest wait for the app (the machine may be busy); waits end as soon as their condition holds. */
	static final long WAIT = 20000;

	@Test
	public void messagesGoBothWaysOverTheSocket() throws Exception {
		Host host = signIn("ana@example.com");
		String ana = host.server.uidOf("google", "ana@example.com");
		Peer bob = Peer.signIn("facebook", "bob@example.com");
		// Bob's message is what gives ana a recent-chat row, which openChat waits for before it
		// can tap it.
		bob.send(ana, "b1", "hola ana");
		ActionBarActivity chat = openChat(host, bob.uid);
		EditText input = (EditText) chat.findViewById(R.id.message_edit);
		input.setText("hola bob");
		((View) input.getParent()).findViewById(R.id.imageButton1).performClick();
		// Waiting until the server holds the message for bob ensures bob.receive finds it.
		assertTrue(host.waitFor(() -> host.server.pendingMessages(bob.uid).size() == 1, WAIT));
		JSONObject got = bob.receive().getJSONObject(0);
		assertEquals("hola bob", got.getString("message"));

		// Sent (send.php took it), then delivered once bob's phone confirms it.
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		assertTrue(host.waitFor(() -> icon(at(list, 1), R.id.imageView1) == R.drawable.message_send, WAIT));
		// The "_id" that bob received identifies the message, so this delivery confirmation
		// matches ana's sent row.
		bob.call("deliver.php", null, "contact", ana, "id", got.getString("_id"));
		assertTrue(host.waitFor(() -> icon(at(list, 1), R.id.imageView1) == R.drawable.message_delivered, WAIT));
	}

	@Test
	public void recentChatsShowLastMessageUnreadPresenceAndMute() throws Exception {
		Host host = signIn("eva@example.com");
		String eva = host.server.uidOf("google", "eva@example.com");
		Peer dan = Peer.signIn("facebook", "dan@example.com");
		dan.send(eva, "d1", "uno");
		// The wait between the two sends makes d1 stored before d2 arrives, since each push is
		// stored on a thread of its own and could otherwise land out of order.
		stored(host, dan.uid, 1);
		dan.send(eva, "d2", "dos");
		ListView recent = (ListView) host.top().findViewById(android.R.id.list);
		// Two unread messages from dan show as the count "2".
		assertTrue(host.waitFor(() -> "2".equals(text(row(recent, dan.uid), R.id.textView3)), WAIT));
		assertEquals("dos", text(row(recent, dan.uid), R.id.textView2));
		assertTrue(row(recent, dan.uid).findViewById(R.id.textView3).isShown());
		assertEquals(R.drawable.message_incoming, icon(row(recent, dan.uid), R.id.imageView2));

		// "writting" is the presence value the server and the app use; the row shows it as
		// "Escribiendo...".
		dan.call("set_presence.php", null, "presence", "writting", "to", eva);
		assertTrue(host.waitFor(() -> "Escribiendo...".equals(text(row(recent, dan.uid), R.id.pressence_message))
				&& row(recent, dan.uid).findViewById(R.id.pressence_status).isShown(), WAIT));
		assertEquals("dan", text(row(recent, dan.uid), R.id.textView1));

		// Mutes dan for one minute from now. The checks that follow wait, after the next presence
		// push, for the row's silent and message-status views.
		PrefsHelper.setBlockedUntil(host.app, dan.uid, System.currentTimeMillis() + 60000);
		dan.call("set_presence.php", null, "presence", "online", "to", eva);
		assertTrue(host.waitFor(() -> row(recent, dan.uid).findViewById(R.id.silent_image).isShown()
				&& row(recent, dan.uid).findViewById(R.id.messages_status).isShown(), WAIT));

		int at = position(recent, dan.uid);
		// The long click goes straight to the listener, with the position used as both position
		// and id.
		recent.getOnItemLongClickListener().onItemLongClick(recent, row(recent, dan.uid), at, at);
		// step lets the pending screen work run, so the action mode title is on screen before it
		// is read.
		host.step();
		assertTrue(host.screenText().contains("1  Chat"));
		withText(host.top().getWindow().getDecorView(), "Archivar").performClick();
		// Archiving removes both the row and the stored messages of that chat.
		assertTrue(host.waitFor(() -> position(recent, dan.uid) < 0, WAIT));
		assertTrue(MessagingService.getInstance().getMessages(dan.uid).isEmpty());
	}

	@Test
	public void chatHeaderTypingAndSendOnEnter() throws Exception {
		Host host = signIn("flor@example.com");
		String flor = host.server.uidOf("google", "flor@example.com");
		Peer gus = Peer.signIn("facebook", "gus@example.com");
		gus.send(flor, "g1", "antes");
		// The offline push gives the chat subtitle a last-seen time, checked below as "ult. vez
		// hoy a las ".
		gus.call("set_presence.php", null, "presence", "offline", "to", flor);
		ListView recent = (ListView) host.top().findViewById(android.R.id.list);
		assertTrue(host.waitFor(() -> "gus".equals(text(row(recent, gus.uid), R.id.textView1)), WAIT));
		ActionBarActivity chat = openChat(host, gus.uid);
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		assertEquals(1, list.getCount());
		assertEquals("antes", text(at(list, 0), R.id.recv_message));
		assertEquals("gus", chat.getSupportActionBar().getTitle());
		assertTrue(host.waitFor(() -> String.valueOf(chat.getSupportActionBar().getSubtitle()).startsWith("ult. vez hoy a las "), WAIT));
		gus.call("set_presence.php", null, "presence", "online", "to", flor);
		assertTrue(host.waitFor(() -> "En linea".equals(chat.getSupportActionBar().getSubtitle()), WAIT));

		EditText input = (EditText) chat.findViewById(R.id.message_edit);
		// One typed character is enough for the app to set the presence to "writting" for gus.
		input.setText("h");
		assertTrue(host.waitFor(() -> presence(gus, flor).equals("writting"), WAIT));
		input.setText("hola gus");
		// Sending from the keyboard clears the input at once, which the next line checks before
		// anything else is awaited.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("", input.getText().toString());
		assertTrue(host.waitFor(() -> host.server.pendingMessages(gus.uid).size() == 1, WAIT));
		assertEquals("hola gus", host.server.pendingMessages(gus.uid).get(0).get("message"));
		// After the send, the presence goes back to "online".
		assertTrue(host.waitFor(() -> presence(gus, flor).equals("online"), WAIT));
		assertTrue(host.waitFor(() -> list.getCount() == 2 && "hola gus".equals(text(at(list, 1), R.id.send_message)), WAIT));
	}

	@Test
	public void groupChatNamesSendersAndMarksRefusedMessages() throws Exception {
		Host host = signIn("hugo@example.com");
		String hugo = host.server.uidOf("google", "hugo@example.com");
		Peer ines = Peer.signIn("facebook", "ines@example.com");
		// The create_group.php reply is JSON whose "id" is the new group's id.
		String gid = new JSONObject(ines.call("create_group.php", null, "title", "Amigos", "avatar", "")).getString("id");
		ines.call("add_participant.php", null, "gid", gid, "uid", hugo);
		// Adding hugo stores a join notice first. Waiting for it keeps it ahead of the group
		// message in the chat.
		stored(host, gid, 1);
		ines.send(gid, "i1", "hola grupo");
		ListView recent = (ListView) host.top().findViewById(android.R.id.list);
		assertTrue(host.waitFor(() -> "hola grupo".equals(text(row(recent, gid), R.id.textView2)), WAIT));
		assertEquals("Amigos", text(row(recent, gid), R.id.textView1));

		ActionBarActivity chat = openChat(host, gid);
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		// Two rows: the join notice and ines' message, which shows the sender's name in its group
		// area.
		assertEquals(2, list.getCount());
		assertEquals("hugo ha entrado en el grupo", text(at(list, 0), R.id.recv_message));
		View said = at(list, 1);
		assertTrue(said.findViewById(R.id.group).isShown());
		assertEquals("ines", text(said, R.id.display));
		assertEquals("hola grupo", text(said, R.id.recv_message));
		// For a group, the subtitle lists the participants' names.
		assertTrue(host.waitFor(() -> "ines, hugo".equals(String.valueOf(chat.getSupportActionBar().getSubtitle())), WAIT));

		// Once out of the group, the server refuses what hugo sends there.
		ines.call("remove_participant.php", null, "gid", gid, "uid", hugo);
		assertTrue(host.waitFor(() -> list.getCount() == 3 && "hugo ha salido del grupo".equals(text(at(list, 2), R.id.recv_message)), WAIT));
		EditText input = (EditText) chat.findViewById(R.id.message_edit);
		input.setText("sigo aqui?");
		((View) input.getParent()).findViewById(R.id.imageButton1).performClick();
		// The refused message stays in the list and shows the error icon rather than being
		// removed.
		assertTrue(host.waitFor(() -> icon(at(list, 3), R.id.imageView1) == R.drawable.message_error, WAIT));
		assertEquals("sigo aqui?", text(at(list, 3), R.id.send_message));
		assertEquals(4, list.getCount());
	}

	@Test
	public void receivingBySyncAndGcmNotifiesUnlessMuted() throws Exception {
		// jon is signed in as a peer first, to get his uid, while messages from kai and leo wait
		// on the server.
		String jon = Peer.signIn("google", "jon@example.com").uid;
		Peer kai = Peer.signIn("facebook", "kai@example.com");
		Peer leo = Peer.signIn("facebook", "leo@example.com");
		kai.send(jon, "k1", "mientras no estabas");
		leo.send(jon, "l1", "silencio");
		// Unlike signIn, this does not set notifications_force_jpush, and the pushes are later
		// taken from takeGcmPushes.
		Host host = new Host();
		// leo is muted before the app starts, so the sync at sign-in already counts him as muted.
		PrefsHelper.setBlockedUntil(host.app, leo.uid, System.currentTimeMillis() + 60000);
		host.launch(ContactListActivity.class);
		Start.signIn(host, "google", "jon@example.com");

		// Sign-in syncs what arrived meanwhile, and notifies only the chat that is not muted.
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The messages synced at sign-in are notified under id 100.
		assertTrue(host.waitFor(() -> shadowOf(notifications).getNotification(100) != null, WAIT));
		// The sync leaves nothing pending on the server for jon.
		assertTrue(host.server.pendingMessages(jon).isEmpty());
		String big = shadowOf(notifications).getNotification(100).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
		assertTrue(big, big.contains("kai: mientras no estabas\n"));
		assertFalse(big, big.contains("silencio"));
		// The muted message is stored all the same; only the notification leaves it out.
		assertEquals("silencio", conversation(leo.uid).lastMessage.text);

		// Over GCM, while kai's chat is open: shown there and marked read at once.
		ActionBarActivity chat = openChat(host, kai.uid);
		assertTrue(host.waitFor(() -> conversation(kai.uid).lastMessage.status == 11, WAIT));
		kai.send(jon, "k2", "ahora por gcm");
		// Takes the single push queued for k2, so the next gcm call finds only k3's.
		Intent push = gcm(host, jon);
		host.app.sendBroadcast(push);
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		assertTrue(host.waitFor(() -> list.getCount() == 2, WAIT));
		assertEquals("ahora por gcm", text(at(list, 1), R.id.recv_message));
		host.app.sendBroadcast(push); // GCM may deliver a push twice: it is shown once
		kai.send(jon, "k3", "y otra");
		host.app.sendBroadcast(gcm(host, jon));
		assertTrue(host.waitFor(() -> list.getCount() >= 3 && "y otra".equals(text(at(list, list.getCount() - 1), R.id.recv_message)), WAIT));
		// Exactly three rows shows that the repeated push added nothing.
		assertEquals(3, list.getCount());
		assertTrue(host.waitFor(() -> conversation(kai.uid).lastMessage.status == 11, WAIT));
		assertEquals("y otra", conversation(kai.uid).lastMessage.text);
	}

	/** The one push the stand-in queued for uid's GCM, as the RECEIVE broadcast that brings it. */
	static Intent gcm(Host host, String uid) {
		// Asserting exactly one push makes a missing or an extra push fail here.
		List<Map<String, String>> pushes = host.server.takeGcmPushes(uid);
		assertEquals(1, pushes.size());
		// Setting the package limits the broadcast to the app's own receivers. Each push field
		// becomes a string extra.
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(host.app.getPackageName());
		for (Map.Entry<String, String> e : pushes.get(0).entrySet()) receive.putExtra(e.getKey(), e.getValue());
		return receive;
	}

	@Test
	public void selectedMessagesAreCopiedAndDeleted() throws Exception {
		Host host = signIn("mia@example.com");
		String mia = host.server.uidOf("google", "mia@example.com");
		Peer noe = Peer.signIn("facebook", "noe@example.com");
		noe.send(mia, "n1", "copiame");
		stored(host, noe.uid, 1);
		noe.send(mia, "n2", "borrame");
		ActionBarActivity chat = openChat(host, noe.uid);
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		assertTrue(host.waitFor(() -> list.getCount() == 2, WAIT));

		// A long click on the first row selects that single message, titled "1 Mensaje".
		list.getOnItemLongClickListener().onItemLongClick(list, at(list, 0), 0, 0);
		host.step();
		assertTrue(host.screenText().contains("1 Mensaje"));
		withText(chat.getWindow().getDecorView(), "Copiar").performClick();
		host.step();
		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copied text ends each selected message with a newline.
		assertEquals("copiame\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, at(list, 1), 1, 1);
		host.step();
		withText(chat.getWindow().getDecorView(), "Borrar").performClick();
		// Deleting removes the row and the stored message, leaving only "copiame".
		assertTrue(host.waitFor(() -> list.getCount() == 1, WAIT));
		List<Message> left = MessagingService.getInstance().getMessages(noe.uid);
		assertEquals(1, left.size());
		assertEquals("copiame", left.get(0).text);
	}

	@Test
	public void muteChoicesSilenceTheChatForTheirTime() throws Exception {
		Host host = signIn("olga@example.com");
		Peer pia = Peer.signIn("facebook", "pia@example.com");
		pia.send(host.server.uidOf("google", "olga@example.com"), "p1", "hola");
		ActionBarActivity chat = openChat(host, pia.uid);
		// One entry per choice, in the dialog's item order: 1, 8 and 24 hours, then 7 days.
		long[] hours = {1, 8, 24, 7 * 24};
		for (int i = 0; i < hours.length; i++) {
			long before = System.currentTimeMillis();
			shadowOf(chat).clickMenuItem(R.id.action_silent);
			AlertDialog dialog = (AlertDialog) host.dialogs().get(host.dialogs().size() - 1);
			shadowOf(dialog).clickOnItem(i);
			host.step();
			// The mute end is stored in the "imparty" preferences as block_ plus the uid, in
			// milliseconds.
			long until = host.app.getSharedPreferences("imparty", Context.MODE_PRIVATE).getLong("block_" + pia.uid, 0);
			// The end must fall between the click's start and now, each plus the chosen time.
			// Example: for 8 hours the offset is 28,800,000 ms.
			assertTrue(until >= before + hours[i] * 3600000 && until <= System.currentTimeMillis() + hours[i] * 3600000);
			assertTrue(PrefsHelper.isBlocked(host.app, pia.uid));
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Silenciado hasta: "));
		}
	}

	/**
	 * Forces the jpush preference before launch, then waits until the server sees the user's push
	 * connection, so each test starts with a live socket.
	 */
	static Host signIn(String user) {
		Host host = new Host();
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("notifications_force_jpush", true).commit();
		host.launch(ContactListActivity.class);
		Start.signIn(host, "google", user);
		String uid = host.server.uidOf("google", user);
		assertTrue(host.waitFor(() -> host.server.pushConnected(uid), WAIT));
		return host;
	}

	/** Taps the recent chat of that contact (waiting for it) and answers the chat screen. */
	/** Waits until the app holds count messages of contact. Each push is stored by a thread of its own,
	 *  and the messages of one second are shown in the order they were stored. */
	static void stored(Host host, String contact, int count) {
		// Polls the service's stored messages, not the screen.
		assertTrue(host.waitFor(() -> MessagingService.getInstance().getMessages(contact).size() == count, WAIT));
	}

	/**
	 * Waits for the contact's row, taps it, then waits for MessagesActivity to be on top and
	 * returns it.
	 */
	static ActionBarActivity openChat(Host host, String contact) {
		ListView recent = (ListView) host.top().findViewById(android.R.id.list);
		assertTrue(host.waitFor(() -> row(recent, contact) != null, WAIT));
		recent.performItemClick(row(recent, contact), position(recent, contact), 0);
		assertTrue(host.waitFor(() -> host.top(MessagesActivity.class) != null, WAIT));
		return host.top(MessagesActivity.class);
	}

	/** The row of the recent chats that shows that contact's conversation. */
	static View row(ListView recent, String contact) {
		return at(recent, position(recent, contact));
	}

	/** The row view that shows that position of the list, null when it shows none. */
	static View at(ListView list, int position) {
		// Only visible rows have child views, so the position is made relative to the first
		// visible one. A position of -1 gives null, and so does a row scrolled out of view,
		// because getChildAt is out of range.
		return position < 0 ? null : list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * A linear scan of the adapter items, which must be Conversation objects; -1 when no row has
	 * that uid.
	 */
	static int position(ListView recent, String contact) {
		for (int i = 0; i < recent.getCount(); i++) {
			if (((Conversation) recent.getItemAtPosition(i)).contact.uid.equals(contact)) return i;
		}
		return -1;
	}

	/**
	 * Looks in the service's conversations rather than the list, so it works without any screen;
	 * null when there is none.
	 */
	static Conversation conversation(String contact) {
		for (Conversation pair : MessagingService.getInstance().getConversations()) {
			if (pair.contact.uid.equals(contact)) return pair;
		}
		return null;
	}

	/**
	 * Asks the server, through the peer, for uid's presence. Checked errors are wrapped so the
	 * waitFor lambdas can call it.
	 */
	static String presence(Peer peer, String uid) {
		try {
			return new JSONObject(peer.call("get_user.php", null, "username", uid)).getString("presence");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A null row gives null, so waits can poll before the row exists.
	 */
	static String text(View row, int id) {
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView of the row shows, 0 for none. */
	static int icon(View row, int id) {
		Drawable shown = row == null ? null : ((ImageView) row.findViewById(id)).getDrawable();
		// A BitmapDrawable with no bitmap counts as no icon, 0, like a missing drawable.
		if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == null) return 0;
		// Robolectric's shadow tells which resource id the drawable was created from.
		return shown == null ? 0 : shadowOf(shown).getCreatedFromResId();
	}

	/**
	 * Depth first, returning the first view in child order whose whole text equals text exactly;
	 * null when none matches.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
