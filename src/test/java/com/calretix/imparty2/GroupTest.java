/*
 * Robolectric tests of the chat info screen for a person and for a group, and of creating a group.
 * The app's user signs in through signIn, while other users are Peers acting straight on the
 * server's PHP endpoints, for example to build a group and make the user its admin. openInfo walks
 * from the recent chats to the chat and then to its info screen; participantOption taps a
 * participant and answers the dialog. Results are checked on screen and on the server, through
 * get_user.php answers and the messages a Peer receives.
 */
package com.calretix.imparty2;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.data.Conversation;
import com.calretix.imparty2.db.AppDatabase;
import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.launcher.Start;
import com.calretix.imparty2.service.MessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat info (one to one and groups) and creating a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	final Host host = new Host();

	String signIn(String name) {
		// The preference is stored before the contact list starts. The wait then holds until the
		// fake server has a push connection for this uid, because later steps count on server
		// pushes, such as group reloads, reaching the app.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("notifications_force_jpush", true).commit();
		host.launch(ContactListActivity.class);
		Start.signIn(host, "google", name);
		String uid = host.server.uidOf("google", name);
		assertTrue(host.waitFor(() -> host.server.pushConnected(uid), 20000));
		return uid;
	}

	/** The row of that contact's chat in the recent chats (the app's database outlives a test). */
	int recentRow(String contact) {
		ListView recent = (ListView) host.top().findViewById(android.R.id.list);
		// A one-element array lets the lambda store its result. Each pass scans every row and
		// keeps the last match, and polling goes on until a row is found or waitFor gives up.
		int[] row = {-1};
		assertTrue(host.waitFor(() -> {
			for (int i = 0; i < recent.getCount(); i++) {
				if (((Conversation) recent.getItemAtPosition(i)).lastMessage.contact.equals(contact)) row[0] = i;
			}
			return row[0] >= 0;
		}, 20000));
		return row[0];
	}

	/** Opens the chat from the recent chats, then its info screen from the chat's menu. */
	ChatInfoActivity openInfo(String contact) {
		ListView recent = (ListView) host.top().findViewById(android.R.id.list);
		int row = recentRow(contact);
		recent.performItemClick(recent.getChildAt(row), row, row);
		// Both the chat on top and the contact known to MessagingService are awaited before the
		// info menu item is clicked.
		assertTrue(host.waitFor(() -> host.top(MessagesActivity.class) != null
				&& MessagingService.getInstance().findContact(contact) != null, 20000));
		shadowOf(host.top()).clickMenuItem(R.id.action_info);
		assertTrue(host.waitFor(() -> host.top(ChatInfoActivity.class) != null, 10000));
		return host.top(ChatInfoActivity.class);
	}

	static JSONObject user(Peer peer, String id) {
		// Checked exceptions become IllegalStateException, so this can run inside waitFor lambdas,
		// as in the leave step.
		try {
			return new JSONObject(peer.call("get_user.php", null, "username", id));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static List<String> items(AlertDialog dialog) {
		List<String> out = new ArrayList<String>();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) out.add(items.getItem(i).toString());
		return out;
	}

	AlertDialog lastDialog() {
		return (AlertDialog) host.dialogs().get(host.dialogs().size() - 1);
	}

	/** Taps a participant row and answers its dialog with the given option; none when option is null. */
	List<String> participantOption(ChatInfoActivity info, String name, String option) {
		ListView list = (ListView) info.findViewById(R.id.nonScrollableListView1);
		// Scans from the first row until a row's Contact has exactly this name.
		int row = 0;
		while (!((Contact) list.getAdapter().getItem(row)).name.equals(name)) row++;
		list.performItemClick(list.getChildAt(row), row, row);
		host.step();
		AlertDialog dialog = lastDialog();
		// The options are read before answering and returned for assertions. The step after the
		// tap lets the dialog appear, and the step after the answer lets its action run.
		List<String> shown = items(dialog);
		if (option != null) shadowOf(dialog).clickOnItem(shown.indexOf(option));
		else dialog.dismiss();
		host.step();
		return shown;
	}

	static String members(JSONObject group) {
		// Joins participant names with spaces and marks admins with "*"; for example, bob and eva
		// as admins and carl not gives "bob.opts* eva.opts* carl.opts".
		JSONArray list = group.optJSONArray("participants");
		String out = "";
		for (int i = 0; i < list.length(); i++) {
			JSONObject p = list.optJSONObject(i);
			out += p.optString("name") + (p.optBoolean("admin") ? "*" : "") + " ";
		}
		return out.trim();
	}

	static boolean received(Peer peer, String what) throws Exception {
		// True when any message the Peer receives contains the text as a substring.
		JSONArray messages = peer.receive();
		for (int i = 0; i < messages.length(); i++) {
			if (messages.getJSONObject(i).getString("message").contains(what)) return true;
		}
		return false;
	}

	/** A small real JPEG file, as a gallery hands it back. */
	Intent jpeg() throws Exception {
		File file = new File(host.app.getCacheDir(), "foto.jpg");
		// A 40×30 RGB image, black because nothing is drawn on it, is written as a JPEG to the
		// cache, and its file Uri becomes the intent data.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return new Intent().setData(Uri.fromFile(file));
	}

	/** Bob's group with the app's user (made admin by Bob) and Carl; its info screen open. */
	String openGroupInfo(String me, Peer bob, Peer carl) throws Exception {
		// Bob creates the group with an empty avatar and adds both members; edit_profile with mode
		// "1" makes the user an admin. Waiting for three rows lets the participant list load.
		String gid = new JSONObject(bob.call("create_group.php", null, "title", "Amigos", "avatar", "")).getString("id");
		bob.call("add_participant.php", null, "gid", gid, "uid", me);
		bob.call("add_participant.php", null, "gid", gid, "uid", carl.uid);
		bob.call("edit_profile.php", null, "gid", gid, "uid", me, "mode", "1");
		ChatInfoActivity info = openInfo(gid);
		ListView list = (ListView) info.findViewById(R.id.nonScrollableListView1);
		assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getCount() == 3, 20000));
		return gid;
	}

	@Test
	public void infoOfAPersonShowsNameLastSeenStatusAndPhoto() throws Exception {
		Peer bob = Peer.signIn("facebook", "bob.info@example.com");
		// Bob's status and avatar are set on the server, and his message to Ana puts their chat in
		// her recent chats, where openInfo looks for it.
		bob.call("edit_profile.php", null, "status", "En la playa");
		bob.call("edit_profile.php", null, "avatar", "http://127.0.0.1:9/bob.jpg");
		String ana = signIn("ana.info@example.com");
		bob.send(ana, "i1", "hola");
		ChatInfoActivity info = openInfo(bob.uid);
		// The last-seen line fills in later, so the test waits for its prefix; the name shown is
		// the part of Bob's login before "@".
		assertTrue(host.waitFor(() -> ((TextView) info.findViewById(R.id.textView2)).getText().toString().startsWith("ult. vez hoy a las"), 20000));
		assertEquals("bob.info", ((TextView) info.findViewById(R.id.textView1)).getText().toString());
		assertEquals("En la playa", ((TextView) info.findViewById(R.id.textView5)).getText().toString());
		// A one-to-one chat hides the group controls, and the photo viewer gets the avatar URL in
		// "avatar" with no change button.
		assertEquals(View.GONE, info.findViewById(R.id.group_controls).getVisibility());

		info.findViewById(R.id.imageView1).performClick();
		assertTrue(host.waitFor(() -> host.top(ViewPhotoActivity.class) != null, 10000));
		assertEquals("http://127.0.0.1:9/bob.jpg", host.top().getIntent().getStringExtra("avatar"));
		assertEquals(View.GONE, host.top().findViewById(R.id.change_photo).getVisibility());
	}

	@Test
	public void groupInfoListsParticipantsAndOffersTheirOptions() throws Exception {
		Peer bob = Peer.signIn("facebook", "bob.opts@example.com");
		Peer carl = Peer.signIn("facebook", "carl.opts@example.com");
		String eva = signIn("eva.opts@example.com");
		String gid = openGroupInfo(eva, bob, carl);
		ChatInfoActivity info = host.top(ChatInfoActivity.class);
		// The regex that follows needs bob, eva and carl in that order, with Admin under the two
		// admins only.
		assertEquals("3 de 50", ((TextView) info.findViewById(R.id.textView4)).getText().toString());
		assertEquals("Amigos", ((TextView) info.findViewById(R.id.textView1)).getText().toString());
		String screen = host.screenText();
		assertTrue(screen, screen.matches("(?s).*bob\\.opts\\nAdmin\\n.*eva\\.opts\\nAdmin\\n.*carl\\.opts\\n.*"));
		assertFalse(screen, screen.matches("(?s).*carl\\.opts\\nAdmin.*"));

		// An admin's row offers no "make admin".
		List<String> forBob = participantOption(info, "bob.opts", null);
		assertEquals(2, forBob.size());
		assertFalse(forBob.contains("Hacer a bob.opts administrador"));

		// Each change shows on the open screen: the server has every member reload the group.
		participantOption(info, "carl.opts", "Hacer a carl.opts administrador");
		assertTrue(host.waitFor(() -> host.screenText().matches("(?s).*carl\\.opts\\nAdmin\\n.*"), 20000));
		// The server now marks all three members as admins.
		assertEquals("bob.opts* eva.opts* carl.opts*", members(user(bob, gid)));
		assertFalse(participantOption(info, "carl.opts", null).contains("Hacer a carl.opts administrador"));
		participantOption(info, "carl.opts", "Eliminar a carl.opts del grupo");
		// Removal shows as two rows on screen and two members on the server.
		assertTrue(host.waitFor(() -> ((ListView) info.findViewById(R.id.nonScrollableListView1)).getCount() == 2, 20000));
		assertEquals("bob.opts* eva.opts*", members(user(bob, gid)));

		participantOption(info, "bob.opts", "Abrir un chat con bob.opts");
		// Opening a chat with a participant closes the info screen and starts a chat whose
		// "username" extra is Bob's uid.
		assertTrue(host.waitFor(() -> host.top(MessagesActivity.class) != null && info.isDestroyed(), 10000));
		assertEquals(bob.uid, host.top().getIntent().getStringExtra("username"));
	}

	@Test
	public void groupInfoAddsRenamesChangesPictureAndLeaves() throws Exception {
		Peer bob = Peer.signIn("facebook", "bob.edit@example.com");
		Peer carl = Peer.signIn("facebook", "carl.edit@example.com");
		Peer dan = Peer.signIn("google", "dan.edit@example.com");
		String fer = signIn("fer.edit@example.com");
		String gid = openGroupInfo(fer, bob, carl);
		ChatInfoActivity info = host.top(ChatInfoActivity.class);

		// Add a participant: the contact picker hands back Dan (a friend through the Google account).
		shadowOf(info).clickMenuItem(R.id.action_add);
		// Dan's row may arrive after the picker opens, so the list is polled until it shows his
		// uid.
		assertTrue(host.waitFor(() -> host.top(PickContactActivity.class) != null, 10000));
		ListView pick = (ListView) host.top().findViewById(R.id.pick_list);
		int[] row = {-1};
		assertTrue(host.waitFor(() -> {
			for (int i = 0; i < pick.getCount(); i++) if (dan.uid.equals(((Contact) pick.getItemAtPosition(i)).uid)) row[0] = i;
			return row[0] >= 0;
		}, 20000));
		pick.performItemClick(pick.getChildAt(row[0]), row[0], row[0]);
		// Picking returns to the same info screen, which then lists dan.edit, and the server has
		// him as a member too.
		assertTrue(host.waitFor(() -> host.top() == info && host.screenText().contains("dan.edit"), 20000));
		assertTrue(members(user(bob, gid)).contains("dan.edit"));

		// Rename: the title changes on the server and the others get a group_title message.
		shadowOf(info).clickMenuItem(R.id.action_edit);
		AlertDialog editor = lastDialog();
		// The rename dialog starts with the current title.
		assertEquals("Amigos", ((EditText) editor.findViewById(R.id.input)).getText().toString());
		((EditText) editor.findViewById(R.id.input)).setText("Amigos 2");
		editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.waitFor(() -> ((TextView) info.findViewById(R.id.textView1)).getText().toString().equals("Amigos 2"), 20000));
		assertEquals("Amigos 2", user(bob, gid).optString("title"));
		// Bob receives the change as a message whose JSON has d set to group_title and f set to
		// the new title.
		assertTrue(received(bob, "\"d\":\"group_title\",\"f\":\"Amigos 2\""));

		// Group picture: photo viewer, change, gallery answer, upload, group avatar on the server.
		info.findViewById(R.id.imageView1).performClick();
		assertTrue(host.waitFor(() -> host.top(ViewPhotoActivity.class) != null, 10000));
		host.top().findViewById(R.id.change_photo).performClick();
		// host.external holds the intents sent outside the app; the first one is the gallery
		// request, which is answered with the JPEG.
		assertTrue(host.waitFor(() -> host.top(ChangePictureActivity.class) != null && !host.external.isEmpty(), 10000));
		assertEquals(Intent.ACTION_GET_CONTENT, host.external.get(0).intent.getAction());
		host.answer(host.external.get(0), android.app.Activity.RESULT_OK, jpeg());
		assertTrue(host.waitFor(() -> host.top(ChangePictureActivity.class) == null, 20000));
		String avatar = user(bob, gid).getString("avatar");
		// The new avatar URL lies under the server's media path, which is built by swapping "/v1"
		// in the API URL for "/media/".
		assertTrue(avatar, avatar.startsWith(host.server.apiUrl().replace("/v1", "/media/")));
		assertTrue(received(bob, "group_avatar"));
		// Closing the photo viewer brings back the info screen, where the leave button is.
		host.top().finish();
		assertTrue(host.waitFor(() -> host.top() == info, 10000));

		// "Salir del grupo": the caller leaves.
		Button leave = (Button) info.findViewById(R.id.button1);
		assertEquals("Salir del grupo", leave.getText().toString());
		leave.performClick();
		// Leaving is checked on the server only: the wait polls get_user.php until fer.edit is no
		// longer a member.
		assertTrue(host.waitFor(() -> !members(user(bob, gid)).contains("fer.edit"), 20000));
	}

	@Test
	public void createdGroupIsOnTheServerAndOpensFromRecentChats() throws Exception {
		Peer bob = Peer.signIn("facebook", "bob.new@example.com");
		signIn("gil.new@example.com");
		// Bob takes no part in the group; he only reads it from the server afterwards.
		shadowOf(host.top()).clickMenuItem(R.id.action_group);
		assertTrue(host.waitFor(() -> host.top(CreateGroupActivity.class) != null, 10000));
		((EditText) host.top().findViewById(R.id.group_title)).setText("Cena del viernes");
		host.top().findViewById(R.id.create_group_button).performClick();
		assertTrue(host.waitFor(() -> host.top(ContactListActivity.class) != null, 20000));

		// The server's group push names the new group to the app; its join notice brings it to the recent chats.
		String[] gid = {null};
		// The assignment inside the lambda keeps the id it finds while the wait polls the local
		// database; the creator is the only member, as admin.
		assertTrue(host.waitFor(() -> (gid[0] = groupNamed("Cena del viernes")) != null, 20000));
		assertEquals("gil.new*", members(user(bob, gid[0])));
		ListView recent = (ListView) host.top().findViewById(android.R.id.list);
		int row = recentRow(gid[0]);
		recent.performItemClick(recent.getChildAt(row), row, row);
		assertTrue(host.waitFor(() -> host.top(MessagesActivity.class) != null, 20000));
		MessagesActivity chat = host.top(MessagesActivity.class);
		// The action bar title is polled until it shows the group's title, and the chat then holds
		// the creator's join notice.
		assertTrue(host.waitFor(() -> "Cena del viernes".equals(String.valueOf(chat.getSupportActionBar().getTitle())), 20000));
		assertTrue(host.screenText(), host.screenText().contains("gil.new ha entrado en el grupo"));
	}

	static String groupNamed(String title) {
		// Group uids end in "@g.imparty", which the LIKE pattern matches. The uid of the first row
		// with this exact title is returned, or null when there is none, and the cursor is closed
		// in both cases.
		android.database.Cursor c = AppDatabase.getInstance().getDatabase().rawQuery(
				"SELECT uid FROM contacts WHERE name = ? AND uid LIKE ?", new String[] {title, "%@g.imparty"});
		String gid = c.moveToNext() ? c.getString(0) : null;
		c.close();
		return gid;
	}
}
