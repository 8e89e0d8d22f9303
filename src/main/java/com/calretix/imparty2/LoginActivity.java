/*
 * Sign-in screen. It offers the providers at once and again from its button; the chosen sign-in
 * screen's reply (provider, username, hash) is exchanged for a uid and a token by TokenRequestTask.
 * Only a granted token finishes with RESULT_OK.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setText("Iniciar sesion");
		loginButton.setOnClickListener(this);

		if(savedInstanceState == null){
			AppUtils.showProviderDialog(this, 1);
		}
	}

	@Override
	public void onClick(View view) {
		AppUtils.showProviderDialog(this, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == RESULT_OK){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Cargando...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			Thread t = new Thread(new TokenRequestTask(this, data.getStringExtra("provider"), data.getStringExtra("username"), data.getStringExtra("hash")));
			t.start();
		}
	}
}
