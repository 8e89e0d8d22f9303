/*
 * Shows the details of one chat, either a single contact or a group, taken from MessagingService.
 * It lets the user rename the chat, view its photo, leave a group or manage its participants.
 * onCreate looks the chat up, renders it through showContactInfo and registers as a bundle filter,
 * so that accept can re-render the view when the service broadcasts fresh details. Each network
 * action shows a progress dialog and runs a task on a new thread. onItemClick indexes into the
 * participants list that showContactInfo builds, so that list must stay in the same order as the
 * adapter.
 */
package com.calretix.imparty2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calretix.json.JsonArray;
import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.imparty2.adapter.ContactAdapter;
import com.calretix.imparty2.client.ContactDetails;
import com.calretix.imparty2.client.Settings2;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.data.ImageLoader;
import com.calretix.imparty2.service.MessagingService;
import com.calretix.imparty2.view.NonScrollableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatInfoActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MessagingService.BundleFilter {
	String username;
	String avatarUrl;
	String displayName;
	ImageLoader imageLoader = new ImageLoader();
	List<Contact> participants = new ArrayList<Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		setContentView(R.layout.activity_chat_info);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		username = getIntent().getStringExtra("username");
		Contact contact = MessagingService.getInstance().findContact(username);
		// An unknown chat closes the activity at once, and in that case no listener is registered.
		if(contact == null){
			finish();
			Toast.makeText(this, "No sincronizado!", Toast.LENGTH_SHORT).show();
		} else {
			avatarUrl = contact.avatar;
			ContactDetails contactDetails = MessagingService.getInstance().buildContactInfo(username);
			displayName = contactDetails.name;
			showContactInfo(contactDetails);
			
			if(AppUtils.isGroupAddress(username)){
				findViewById(R.id.group_controls).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView2)).setText("Grupo");
				findViewById(R.id.status_layout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.group_controls).setVisibility(View.GONE);
				findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textView5)).setText(contact.status);
			}
			
			((ImageView) findViewById(R.id.imageView1)).setOnClickListener(this);
			((Button) findViewById(R.id.button1)).setOnClickListener(this);
			MessagingService.addListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessagingService.removeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat_info, menu);
		// Group chats get a second menu, inflated on top of the common one, that holds the extra
		// group actions.
		if(AppUtils.isGroupAddress(getIntent().getStringExtra("username"))){
			getMenuInflater().inflate(R.menu.chat_info_group, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {	
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_edit:
			TextEditorDialog d1 = new TextEditorDialog();
			// Chat names are capped at 32 characters, and the editor starts from the current
			// display name.
			d1.setMaxLength(32);
			d1.setText(displayName);
			d1.show(this, new ChatNameSubmitHandler(this));
			return true;
		case R.id.action_add:
			// Request code 1 routes the picked contact to the participant-adding branch of
			// onActivityResult.
			startActivityForResult(new Intent(this, PickContactActivity.class), 1);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.button1){
			Thread t = new Thread(new LeaveGroupTask(this));
			t.start();
		} else if (view.getId() == R.id.imageView1){
			Intent intent = new Intent(this, ViewPhotoActivity.class);
			intent.putExtra("avatar", avatarUrl);
			intent.putExtra("where", username);
			// The photo viewer offers the photo as changeable only for group chats.
			intent.putExtra("changeable", AppUtils.isGroupAddress(username));
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == RESULT_OK){			
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("...");
			dialog.show();
			// The picker's result intent and the progress dialog are handed to the task, which
			// runs off the UI thread.
			Thread t = new Thread(new AddParticipantTask(this, data, dialog));
			t.start();
		}
	}

	@Override
	public boolean accept(Bundle bundle) {
		// Only bundles with key 49 for this same chat refresh the view. The method always returns
		// false, so it never reports a bundle as handled.
		if(bundle.getInt("key") == 49){
			if(bundle.getString("username").equals(username)){
				ContactDetails contactDetails = ContactDetails.fromBundle(bundle);
				showContactInfo(contactDetails);
			}			
		}
		return false;
	}

	
	
	public void showContactInfo(ContactDetails contactDetails){
		// The count stays 0 if the participants JSON cannot be parsed as an array, so the counter
		// then shows 0.
		int participantsCount = 0;
		if(AppUtils.isGroupAddress(username)){
			// Every refresh replaces the old list with a fresh one, and the new adapter below is
			// built over it.
			participants = new ArrayList<Contact>();
			try {
				JsonArray participantsList = new JsonArray(contactDetails.participants);
				participantsCount = participantsList.length();
				for(int i = 0; i < participantsList.length(); i++){
					JsonObject item = participantsList.getObject(i);
					// The keys admin, avatar, uid and name are required. A missing one throws
					// JsonException, which ends the loop and keeps only the participants parsed so
					// far. A missing status falls back to Unset status.
					boolean isAdmin = item.getBoolean("admin");
					Contact participant = new Contact();
					participant.avatar = item.getString("avatar");
					participant.uid = item.getString("uid");
					participant.name = item.getString("name");
					participant.status = item.optString("status", "Unset status");				
					if(isAdmin){ // I just store the admin flag in the bio
						participant.bio = "Admin";
					}
					participants.add(participant);
				}
			} catch (JsonException ex) {
				ex.printStackTrace();
			}
			ContactAdapter contactListAdapter = new ContactAdapter(this, R.layout.item_contact, participants);
			((NonScrollableListView) findViewById(R.id.nonScrollableListView1)).setAdapter(contactListAdapter);
			((NonScrollableListView) findViewById(R.id.nonScrollableListView1)).setOnItemClickListener(this);
			((TextView) findViewById(R.id.textView4)).setText(participantsCount + " de " + Settings2.getSetting(this,"max_group_participants"));
		} else {
			((TextView) findViewById(R.id.textView2)).setText(AppUtils.lastSeenText(this, contactDetails));
			((TextView) findViewById(R.id.textView5)).setText(contactDetails.status);
		}
		
		// Both branches refresh the avatar and the name. avatarUrl is updated here so the photo
		// viewer opens the latest avatar.
		avatarUrl = contactDetails.avatar;
		imageLoader.loadImage(avatarUrl, (ImageView) findViewById(R.id.imageView1));
		((TextView) findViewById(R.id.textView1)).setText(contactDetails.name);		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Contact contactItem = participants.get(position);
		HashMap<String, String> options = new HashMap<String, String>();
		// Each label is formatted with the participant's name and mapped to its index in the
		// string array. This lets the click listener turn the chosen label back into an option
		// number.
		String[] paOptions = getResources().getStringArray(R.array.action_participant);
		for(int i = 0; i <  paOptions.length; i++){
			// showContactInfo stores Admin in bio for admins, so option index 1 is left out for
			// them.
			if(i != 1 || contactItem.bio.equals("")){ // REMOVE ADMIN OPTION IF USER IS ADMIN 
				options.put(String.format(paOptions[i], contactItem.name), String.valueOf(i));
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(options.keySet().toArray(new CharSequence[0]), new ParticipantOptionClickListener(this, options, contactItem));
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}

	/**
	 * makeAdmin and removeParticipant follow the same pattern: show a progress dialog, then hand
	 * the dialog and the contact to a task on a new thread.
	 */
	public void makeAdmin(Contact contactItem) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("...");
		dialog.show();
		Thread t = new Thread(new MakeAdminTask(this, contactItem, dialog));
		t.start();
	}

	public void removeParticipant(Contact contactItem) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("...");
		dialog.show();
		Thread t = new Thread(new RemoveParticipantTask(this, contactItem, dialog));
		t.start();
	}

}
