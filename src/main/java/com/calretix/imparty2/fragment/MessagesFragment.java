/*
 * Specializes the message list fragment for chat messages. It builds the chat adapter, loads
 * messages through the messaging service and parses them from bundles. It also applies status and
 * progress updates to items already shown, and fills the action bar with the contact's title,
 * avatar and subtitle. For groups, the subtitle lists member names and the participant avatars
 * come from the member list.
 */
package com.calretix.imparty2.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.calretix.json.JsonArray;
import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.adapter.ChatMessageAdapter;
import com.calretix.imparty2.adapter.MessageAdapter;
import com.calretix.imparty2.adapter.ObjectListAdapter;
import com.calretix.imparty2.client.ContactDetails;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.data.ImageLoader;
import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.service.MessagingService;

import java.util.List;

public class MessagesFragment extends BaseMessagesFragment<Message> implements View.OnClickListener {
	
	@Override
	protected MessageAdapter<Message> createAdapter(){
		return new ChatMessageAdapter(getActivity());
	}
	
	@Override
	public List<Message> loadMessages(String username){
		return MessagingService.getInstance().getMessages(username);
	}
	
	@Override
	public Message parseMessage(Bundle messageBundle){
		return Message.fromBundle(messageBundle);
	}

	@Override
	public void updateMessage(ObjectListAdapter<Message> adapter, Bundle msg) {
		// Scans from the last item backward and stops at the first id match, so at most one item
		// is updated per call; an unknown id changes nothing.
		for(int i=adapter.getCount()-1; i>=0; i--){
			if(adapter.getItem(i).id.equals(msg.getString("_id"))){
				if(msg.containsKey("status")){
					// status arrives as a string and is parsed to an int, while progress is read
					// as an int extra.
					adapter.getItem(i).status = Integer.parseInt(msg.getString("status"));
				}
				if(msg.containsKey("progress")){
					adapter.getItem(i).progress = msg.getInt("progress");
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
    @Override
    public void showContactDetails(ContactDetails contact){
    	// The title is replaced only when the chat has a provider other than "phonebook";
    	// otherwise the existing title stays.
    	if(chat != null && chat.provider != null && !chat.provider.equals("phonebook")){
    		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(contact.title);
    	}
    	ImageLoader imageProvider = new ImageLoader();
    	imageProvider.loadActionBarIcon(contact.avatar, ((ActionBarActivity)getActivity()).getSupportActionBar());
    	if(AppUtils.isGroupAddress(username)){
        	try {
				// contact.members is a JSON array of objects with uid, name and avatar, and a
				// locally known contact's name and avatar win over the embedded ones. Example:
				// members A (known) and B (unknown) give subtitle "A, B" and avatars [A's local
				// avatar, B's embedded avatar].
				JsonArray members = new JsonArray(contact.members);
				String membersnames = "";
				String[] avatarList = new String[members.length()];
				for(int i=0; i<members.length(); i++){
					JsonObject memberData = members.getJsonObject(i);
					// The ", " separator is added only once a name is already present, so the list
					// has no leading separator.
					String prefix = membersnames + (membersnames.equals("") ? "" : ", ");
					
					Contact  contactData = MessagingService.getInstance().findContact(memberData.getString("uid"));
					if(contactData != null){
						membersnames = prefix + contactData.name;
						avatarList[i] = contactData.avatar;
					}else{
						membersnames = prefix + memberData.getString("name");
						avatarList[i] = memberData.getString("avatar");
					}
				}
				((ActionBarActivity)getActivity()).getSupportActionBar().setSubtitle(membersnames); 
				showParticipants(avatarList);
			} catch (JsonException e) {
				e.printStackTrace();
			}
    	}else{
    		((ActionBarActivity)getActivity()).getSupportActionBar().setSubtitle(AppUtils.lastSeenText(getActivity(), contact));
        	showParticipants(new String[]{contact.avatar});
    	}
    }

	@Override
	public void sendText(String username, String text) {
        MessagingService.getInstance().sendText(username, messageInput.getText().toString());
	}
}
