/*
 * Group-chat subclass of BaseMessagesFragment, declared with the raw type. createAdapter,
 * loadMessages and parseUidMessage return null, and updateMessage, showContactDetails and sendText
 * have empty bodies. parseMessage delegates to parseUidMessage, so it also yields null.
 */
package com.calretix.imparty2.fragment;

import android.os.Bundle;

import com.calretix.imparty2.adapter.MessageAdapter;
import com.calretix.imparty2.adapter.ObjectListAdapter;
import com.calretix.imparty2.client.ContactDetails;
import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.data.UidMessage;

import java.util.List;

public class GroupsFragment extends
		BaseMessagesFragment {

	@Override
	public Message parseMessage(Bundle data) {
		return parseUidMessage(data);
	}

	public UidMessage parseUidMessage(Bundle data) {
		return null;
	}

	@Override
	protected MessageAdapter<UidMessage> createAdapter() {
		return null;
	}

	@Override
	public List<UidMessage> loadMessages(String chat) {
		return null;
	}

	@Override
	public void updateMessage(ObjectListAdapter list, Bundle data) {
	}

	@Override
	public void showContactDetails(ContactDetails details) {

	}

	@Override
	public void sendText(String username, String text) {

	}
}
