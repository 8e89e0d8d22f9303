package com.calretix.imparty2;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.launcher.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void messagesGoBothWaysOverTheSocket() throws Exception {
		Host host = new Host();
		Peer bob = Peer.signIn("facebook", "bob@example.com");
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("notifications_force_jpush", true).commit();
		host.launch(ContactListActivity.class);
		Start.signIn(host, "google", "ana@example.com");
		String ana = host.server.uidOf("google", "ana@example.com");
		assertTrue(host.waitFor(() -> host.server.pushConnected(ana), 10000));

		bob.send(ana, "b1", "hola ana");
		ListView recent = (ListView) host.top().findViewById(android.R.id.list);
		assertTrue(host.waitFor(() -> recent.getCount() == 1, 10000));

		recent.performItemClick(recent.getChildAt(0), 0, 0);
		assertTrue(host.waitFor(() -> host.top(MessagesActivity.class) != null, 5000));
		EditText input = (EditText) host.top().findViewById(R.id.message_edit);
		input.setText("hola bob");
		((android.view.View) input.getParent()).findViewById(R.id.imageButton1).performClick();
		assertTrue(host.waitFor(() -> host.server.pendingMessages(bob.uid).size() == 1, 10000));
		assertEquals("hola bob", bob.receive().getJSONObject(0).getString("message"));
	}
}
