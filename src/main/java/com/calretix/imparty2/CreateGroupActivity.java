/*
 * Creates a group from a title: GroupCreateTask calls the server off the UI thread, and the screen
 * closes when the group exists or tells the user when it does not.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class CreateGroupActivity extends ActionBarActivity implements View.OnClickListener {
	EditText titleInput;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		setTitle("Nuevo grupo");

		titleInput = (EditText) findViewById(R.id.group_title);
		titleInput.setHint("Titulo del grupo");
		Button createButton = (Button) findViewById(R.id.create_group_button);
		createButton.setText("Crear grupo");
		createButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Creando grupo...");
		progressDialog.show();
		Thread t = new Thread(new GroupCreateTask(this, titleInput.getText().toString()));
		t.start();
	}
}
