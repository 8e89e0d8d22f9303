/*
 * Picks a contact for a new chat or a new group member: the contacts of MessagingService in
 * item_contact rows, refreshed as the contact sync started here dispatches its key-32 bundles. A
 * pick returns RESULT_OK with the "uid" extra; "Agregar cuenta" returns result code 10.
 */
package com.calretix.imparty2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.calretix.imparty2.adapter.ContactAdapter;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.service.MessagingService;

public class PickContactActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MessagingService.BundleFilter {
	ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contact);
		setTitle("Elegir contacto");

		Button addAccount = (Button) findViewById(R.id.pick_add_account);
		addAccount.setText("Agregar cuenta");
		addAccount.setOnClickListener(this);

		adapter = new ContactAdapter(this, R.layout.item_contact, MessagingService.getInstance().getContacts());
		ListView contactList = (ListView) findViewById(R.id.pick_list);
		contactList.setAdapter(adapter);
		contactList.setOnItemClickListener(this);

		MessagingService.addListener(this);
		MessagingService.getInstance().startContactSync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessagingService.removeListener(this);
	}

	@Override
	public void onClick(View view) {
		setResult(10);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contact contact = adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("uid", contact.uid);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean accept(Bundle bundle) {
		boolean handled = false;
		if(bundle.getInt("key", 0) == 32){
			handled = true;
			adapter.setAll(MessagingService.getInstance().getContacts());
			if(bundle.getBoolean("finish")){
				findViewById(R.id.pick_progress).setVisibility(View.GONE);
			}
		}
		return handled;
	}
}
