/*
 * Robolectric tests of the rules under the chat screens: previews and chat text by payload type,
 * payload parsing, status icons and sides, byte, duration and last-seen formatting, the chat and
 * contact tables, database version handling, server calls that get no answer, and day headers in
 * the chat list. Expected strings are the app's Spanish texts. Each database test constructs its
 * tables and then calls AppDatabase.open.
 */
package com.calretix.imparty2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calretix.imparty2.adapter.ChatMessageAdapter;
import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.client.ContactDetails;
import com.calretix.imparty2.client.SyncAccount;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.data.MessagePayload;
import com.calretix.imparty2.db.AppDatabase;
import com.calretix.imparty2.db.ChatTable;
import com.calretix.imparty2.db.ContactTable;
import com.calretix.json.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

	/**
	 * Only text and status are set; status 10 is an incoming message.
	 */
	static Message message(String text, int status) {
		Message m = new Message();
		m.text = text;
		m.status = status;
		return m;
	}

	@Test
	public void previewsFollowThePayloadType() {
		Context c = RuntimeEnvironment.getApplication();
		// 50 characters. Previews cut at 35 and add "...", while a 35-character text stays whole.
		String fifty = "12345678901234567890123456789012345678901234567890";
		assertEquals(fifty.substring(0, 35) + "...", message(fifty, 10).getPreview(c));
		assertEquals(fifty.substring(0, 35), message(fifty.substring(0, 35), 10).getPreview(c));
		// A newline in the text becomes a space.
		assertEquals("dos lineas", message("dos\nlineas", 10).getPreview(c));
		// The two-argument form with 0 returns all 50 characters.
		assertEquals(fifty, message(fifty, 10).getPreview(c, 0));
		// JSON without a t key is shown as written.
		assertEquals("{\"a\":1}", message("{\"a\":1}", 10).getPreview(c));
		assertEquals("Imagen", message("{\"t\":\"image\",\"f\":\"u\",\"d\":\"\"}", 10).getPreview(c));
		assertEquals("Audio", message("{\"t\":\"audio\",\"d\":\"3000\"}", 10).getPreview(c));
		assertEquals("Video", message("{\"t\":\"video\",\"d\":\"3000:\"}", 10).getPreview(c));
		assertEquals("informe.pdf", message("{\"t\":\"file\",\"d\":\"informe.pdf\"}", 10).getPreview(c));
		assertEquals("Ana ha entrado en el grupo", message("{\"t\":\"group\",\"d\":\"user_add\",\"f\":\"Ana\"}", 10).getPreview(c));
		// An unknown type and null text both give an empty preview.
		assertEquals("", message("{\"t\":\"sticker\"}", 10).getPreview(c));
		assertEquals("", message(null, 10).getPreview(c));
	}

	@Test
	public void payloadsAreJsonOrPlainText() {
		MessagePayload image = new MessagePayload("{\"t\":\"image\",\"f\":\"http://x/m\",\"d\":\"thumb\",\"s\":1536}");
		assertEquals("image", image.type);
		assertEquals("http://x/m", image.file);
		assertEquals("thumb", image.data);
		// s parses to a Long. A missing d or f becomes an empty string, and a missing s becomes 0.
		assertEquals(Long.valueOf(1536), image.size);
		MessagePayload bare = new MessagePayload("{\"t\":\"audio\"}");
		assertEquals("", bare.data);
		assertEquals("", bare.file);
		assertEquals(Long.valueOf(0), bare.size);
		// Text that isn't a JSON object, or an object with no t, becomes a chat payload whose data
		// is the whole text.
		for (String text : new String[] {"hola {", "[1,2]", "{\"d\":\"sin tipo\"}"}) {
			MessagePayload plain = new MessagePayload(text);
			assertEquals("chat", plain.type);
			assertEquals(text, plain.data);
		}
		assertEquals("Bea ha salido del grupo", group("user_remove", "Bea"));
		assertEquals("Cambio el asunto a: Amigos", group("group_title", "Amigos"));
		assertEquals("Cambio el icono del grupo", group("group_avatar", "http://x/a"));
		// A group action it doesn't know gives an empty description.
		assertEquals("", group("otra_cosa", "x"));
		// Media payloads have no chat text; plain text is returned as it is.
		assertEquals("", message("{\"t\":\"image\"}", 10).getChatText());
		assertEquals("hola", message("hola", 10).getChatText());
	}

	static String group(String what, String f) {
		return MessagePayload.describeMessage(null, new MessagePayload("{\"t\":\"group\",\"d\":\"" + what + "\",\"f\":\"" + f + "\"}"));
	}

	@Test
	public void statusPicksIconAndSide() {
		// Statuses 0, 1 and 2 map to waiting, sent and delivered. 10, 11 and 20 take the incoming
		// icon, yet 20 also counts as outgoing.
		assertEquals(R.drawable.ic_message_waiting, Message.getStatusIcon(0));
		assertEquals(R.drawable.message_send, Message.getStatusIcon(1));
		assertEquals(R.drawable.message_delivered, Message.getStatusIcon(2));
		for (int incoming : new int[] {10, 11, 20}) assertEquals(R.drawable.message_incoming, Message.getStatusIcon(incoming));
		for (int mine : new int[] {0, 1, 2, 20}) assertTrue(message("x", mine).isOutgoing());
		for (int theirs : new int[] {10, 11}) assertFalse(message("x", theirs).isOutgoing());
	}

	@Test
	public void sizesDurationsAndLastSeen() {
		assertEquals("0 B", AppUtils.formatBytes(0));
		// Negative sizes show as 0 B.
		assertEquals("0 B", AppUtils.formatBytes(-5));
		assertEquals("500 B", AppUtils.formatBytes(500));
		assertEquals("1 KB", AppUtils.formatBytes(1024));
		assertEquals("1.5 KB", AppUtils.formatBytes(1536));
		// 1048476 bytes is still KB, with a grouping comma: 1,023.9 KB.
		assertEquals("1,023.9 KB", AppUtils.formatBytes(1024L * 1024 - 100));
		assertEquals("2.5 MB", AppUtils.formatBytes(5L * 1024 * 1024 / 2));
		assertEquals("3 GB", AppUtils.formatBytes(3L * 1024 * 1024 * 1024));
		// Milliseconds are floored to whole seconds, and minutes don't roll into hours: 3700000 ms
		// is 61:40.
		assertEquals("00:00", AppUtils.formatDuration(999));
		assertEquals("00:59", AppUtils.formatDuration(59000));
		assertEquals("02:05", AppUtils.formatDuration(125000));
		assertEquals("61:40", AppUtils.formatDuration(3700000));

		Context c = RuntimeEnvironment.getApplication();
		ContactDetails who = new ContactDetails();
		who.presence = "online";
		assertEquals("En linea", AppUtils.lastSeenText(c, who));
		who.presence = "writting";
		assertEquals("Escribiendo...", AppUtils.lastSeenText(c, who));
		who.presence = "recording";
		assertEquals("Grabando nota de audio...", AppUtils.lastSeenText(c, who));
		who.presence = "offline";
		// Last seen at 00:05 today gives the "today" phrase with the locale time.
		Calendar seen = Calendar.getInstance();
		seen.set(Calendar.HOUR_OF_DAY, 0);
		seen.set(Calendar.MINUTE, 5);
		who.lastSeen = seen.getTimeInMillis();
		String time = android.text.format.DateFormat.getTimeFormat(c).format(seen.getTime());
		assertEquals("ult. vez hoy a las " + time, AppUtils.lastSeenText(c, who));
		// One day earlier, with null presence, gives the locale date and the time.
		seen.add(Calendar.DAY_OF_MONTH, -1);
		who.lastSeen = seen.getTimeInMillis();
		who.presence = null;
		assertEquals(android.text.format.DateFormat.getDateFormat(c).format(seen.getTime()) + " " + time, AppUtils.lastSeenText(c, who));
	}

	@Test
	public void chatTableCountsPendingAndKeepsOneCopyOfEachMessage() {
		ChatTable chats = new ChatTable();
		new ContactTable();
		AppDatabase.open();
		// Two incoming rows (status 10) for ana, one outgoing row (status 1) added with addChat,
		// and one incoming row for bea.
		chats.insertChat("ana", "uno", 1000, "a1", 10, "Ana", "");
		chats.insertChat("ana", "dos", 3000, "a2", 10, "Ana", "");
		chats.addChat("ana", "mio", 2000, "m1", 1);
		chats.insertChat("bea", "hola", 2500, "b1", 10, "Bea", "");
		// A repeated id b1 returns null and adds nothing, so pending stays at 3.
		assertNull(chats.insertChat("bea", "hola otra vez", 2600, "b1", 10, "Bea", ""));
		// The three status-10 rows a1, a2 and b1 are pending; m1 is not.
		assertEquals(3, chats.countPending());
		assertEquals(2, chats.countPendingContacts());
		assertEquals(2, chats.countPendingFrom("ana"));
		assertEquals(3, chats.getPendingChats().size());

		// Recent chats: one row a contact, its last message, newest first.
		List<Message> recent = chats.getAllChats();
		// ana's latest is "dos" at 3000, above bea's "hola" at 2500.
		assertEquals(2, recent.size());
		assertEquals("dos", recent.get(0).text);
		assertEquals("hola", recent.get(1).text);

		// true when rows changed; a second call finds nothing left to mark.
		assertTrue(chats.markPendingRead("ana"));
		assertFalse(chats.markPendingRead("ana"));
		assertEquals(1, chats.countPending());
		assertEquals(0, chats.countPendingFrom("ana"));
		// Read incoming rows move from 10 to 11, and the outgoing m1 keeps 1.
		assertEquals(11, chats.getChatById("a2").status);
		assertEquals(1, chats.getChatById("m1").status);

		Message synced = new Message();
		synced.contact = "g@g.imparty";
		synced.text = "en grupo";
		synced.id = "g1";
		synced.display = "Carla";
		synced.uid = "77";
		// queueChat stores the row as incoming (10) and keeps its display and uid.
		Message queued = chats.queueChat(synced);
		assertEquals(10, queued.status);
		assertEquals("Carla", chats.getChatById("g1").display);
		assertEquals("77", chats.getChatById("g1").uid);
	}

	@Test
	public void aDatabaseFileFromANewerVersionIsDeletedAndMadeAgain() {
		ChatTable chats = new ChatTable();
		new ContactTable();
		AppDatabase.open();
		String path = AppDatabase.getInstance().getDatabase().getPath();
		// The file's user version is set to 99 while closed. The next open deletes the file and
		// throws once, and the open after that builds a fresh database that takes inserts.
		AppDatabase.getInstance().close();
		SQLiteDatabase newer = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		newer.setVersion(99);
		newer.close();
		try {
			AppDatabase.open();
			fail();
		} catch (SQLiteException e) {
			assertEquals("Database file was deleted", e.getMessage());
		}
		AppDatabase.open();
		assertNotNull(chats.insertChat("ana", "uno", 1000, "a1", 10, "Ana", ""));
	}

	@Test
	public void callsThatGetNoAnswerFail() throws Exception {
		ProxySelector direct = ProxySelector.getDefault();
		// Sets the ProxySelector from StartTest.Line().cut() as default for these calls, which
		// then report failure as false or null. The old default is restored in finally.
		ProxySelector.setDefault(new StartTest.Line().cut());
		try {
			assertFalse(ServerApi.markDelivered("ana", "a1"));
			assertNull(ServerApi.syncContacts(new JsonArray()));
			assertFalse(ServerApi.addParticipant("g1", "ana"));
			assertFalse(ServerApi.removeParticipant("g1", "ana"));
			assertFalse(ServerApi.setGroupAvatar("g1", "http://x/a"));
			assertFalse(ServerApi.setGroupStatus("g1", "Amigos"));
			assertFalse(ServerApi.setStatus("Aqui"));
			assertFalse(ServerApi.setName("Ana"));
			assertFalse(ServerApi.makeAdmin("g1", "ana"));
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void contactsJoinedFirstThenByName() {
		new ChatTable();
		ContactTable contacts = new ContactTable();
		AppDatabase.open();
		List<Contact> list = new ArrayList<Contact>();
		// Contacts with joinedService 1 come first, then the others, each group ordered by name.
		String[][] people = {{"bea", "0"}, {"Ana", "1"}, {"carla", "1"}, {"Alberto", "0"}, {"berta", "1"}};
		for (int i = 0; i < people.length; i++) {
			Contact p = new Contact();
			p.uid = "u" + i;
			p.name = people[i][0];
			p.joinedService = Integer.parseInt(people[i][1]);
			p.provider = "google";
			list.add(p);
		}
		contacts.saveContacts(list, "libreta");
		SyncAccount book = new SyncAccount();
		book.account = "libreta";
		assertEquals(Arrays.asList("Ana", "berta", "carla", "Alberto", "bea"), names(contacts.getContactsForAccounts(Collections.singletonList(book), false)));
		// With true, only joined contacts are returned.
		assertEquals(Arrays.asList("Ana", "berta", "carla"), names(contacts.getContactsForAccounts(Collections.singletonList(book), true)));
	}

	static List<String> names(List<Contact> contacts) {
		List<String> names = new ArrayList<String>();
		for (Contact c : contacts) names.add(c.name);
		return names;
	}

	@Test
	public void chatRowsSeparateDays() {
		Context c = RuntimeEnvironment.getApplication();
		ChatMessageAdapter adapter = new ChatMessageAdapter(c);
		Calendar day = Calendar.getInstance();
		// One minute before midnight: +30 s stays on that day and +120 s passes midnight. So rows
		// 0 and 2 show a date header and row 1 does not.
		day.set(2024, Calendar.MARCH, 9, 23, 59, 0);
		long[] times = {day.getTimeInMillis(), day.getTimeInMillis() + 30000, day.getTimeInMillis() + 120000};
		for (long t : times) {
			Message m = message("hola", 10);
			m.id = "x" + t;
			m.time = t;
			adapter.add(m);
		}
		FrameLayout parent = new FrameLayout(c);
		View first = adapter.getView(0, null, parent), same = adapter.getView(1, null, parent), next = adapter.getView(2, null, parent);
		assertEquals(View.VISIBLE, first.findViewById(R.id.info_message).getVisibility());
		assertEquals(View.GONE, same.findViewById(R.id.info_message).getVisibility());
		assertEquals(View.VISIBLE, next.findViewById(R.id.info_message).getVisibility());
		// The header shows the date of the new day.
		assertEquals(android.text.format.DateFormat.getDateFormat(c).format(times[2]), ((TextView) next.findViewById(R.id.info_text)).getText().toString());
	}
}
