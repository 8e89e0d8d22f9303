/*
 * Settings: "log out" returns RESULT_OK with the "logout" extra, two check boxes write the
 * preferences MessagingService reads (notifications_force_jpush in the default preferences,
 * show_joined in "imparty"), and the linked accounts are listed with their sync check box.
 */
package com.calretix.imparty2;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calretix.imparty2.adapter.SelectableAccountAdapter;
import com.calretix.imparty2.service.MessagingService;

public class SettingsActivity extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitle("Ajustes");

		Button logoutButton = (Button) findViewById(R.id.logout_button);
		logoutButton.setText("Cerrar sesion");
		// onClick does not check the view id, so the logout button must be the only view given
		// this listener.
		logoutButton.setOnClickListener(this);

		CheckBox forceJpush = (CheckBox) findViewById(R.id.force_jpush);
		forceJpush.setText("Notificaciones sin Google Play");
		// An unset preference shows unchecked here, because false is the default read.
		forceJpush.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_force_jpush", false));
		forceJpush.setOnCheckedChangeListener(this);

		CheckBox showJoined = (CheckBox) findViewById(R.id.show_joined);
		showJoined.setText("Mostrar solo contactos que usan IMParty");
		// Here an unset preference shows checked, because true is the default read.
		showJoined.setChecked(getSharedPreferences("imparty", MODE_PRIVATE).getBoolean("show_joined", true));
		showJoined.setOnCheckedChangeListener(this);

		((TextView) findViewById(R.id.linked_accounts_label)).setText("Cuentas vinculadas");
		// The rows come from SelectableAccountAdapter, whose check boxes toggle each account's
		// active flag directly, so this activity writes nothing for them.
		SelectableAccountAdapter accountAdapter = new SelectableAccountAdapter(this, R.layout.item_account, MessagingService.getInstance().getAccounts());
		((ListView) findViewById(R.id.linked_accounts)).setAdapter(accountAdapter);
	}

	@Override
	public void onClick(View view) {
		Intent data = new Intent();
		// The activity does not log out itself; the caller is expected to read the "logout" extra
		// from the returned intent and act on it.
		data.putExtra("logout", true);
		setResult(RESULT_OK, data);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Both check boxes share this listener, so the view id decides which preference file and
		// key receive the new state.
		if(button.getId() == R.id.force_jpush){
			// commit writes synchronously before returning, so the value is stored by the time the
			// service next reads it.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notifications_force_jpush", isChecked).commit();
		} else if(button.getId() == R.id.show_joined){
			getSharedPreferences("imparty", MODE_PRIVATE).edit().putBoolean("show_joined", isChecked).commit();
		}
	}
}
