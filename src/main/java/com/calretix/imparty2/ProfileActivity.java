/*
 * The signed-in user's picture, name and status from MessagingService.loginResult. A tap on the
 * name or the status opens TextEditorDialog, a tap on the picture opens ChangePictureActivity; the
 * screen shows the new values when the service dispatches key 1.
 */
package com.calretix.imparty2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretix.imparty2.client.AccountInfo;
import com.calretix.imparty2.data.ImageLoader;
import com.calretix.imparty2.service.MessagingService;

public class ProfileActivity extends ActionBarActivity implements View.OnClickListener, MessagingService.BundleFilter {
	/**
	 * A single loader belongs to this screen and is reused by each showProfile call, including the
	 * later refreshes from accept.
	 */
	ImageLoader imageLoader = new ImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setTitle("Perfil");

		((TextView) findViewById(R.id.profile_name_label)).setText("Nombre");
		((TextView) findViewById(R.id.profile_status_label)).setText("Estado");
		// The avatar, name and status views all share this activity's onClick, which tells them
		// apart by view id.
		findViewById(R.id.profile_avatar).setOnClickListener(this);
		findViewById(R.id.profile_name).setOnClickListener(this);
		findViewById(R.id.profile_status).setOnClickListener(this);

		// showProfile reads loginResult without a null check, so the service must already hold a
		// login result when this screen opens; the listener is registered only after the first
		// fill.
		showProfile();
		MessagingService.addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener here stops the service from dispatching bundles to a finished
		// screen, which would otherwise call findViewById on it.
		MessagingService.removeListener(this);
	}

	void showProfile(){
		AccountInfo data = MessagingService.getInstance().loginResult;
		((TextView) findViewById(R.id.profile_name)).setText(data.name);
		((TextView) findViewById(R.id.profile_status)).setText(data.status);
		imageLoader.loadImage(data.avatar, (ImageView) findViewById(R.id.profile_avatar));
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.profile_avatar){
			// Request code 1 is the value onActivityResult matches to start the reload.
			startActivityForResult(new Intent(this, ChangePictureActivity.class), 1);
		} else if(view.getId() == R.id.profile_name){
			TextEditorDialog d1 = new TextEditorDialog();
			// Names are capped at 32 characters and statuses at 140; each dialog starts from the
			// value currently held in loginResult.
			d1.setMaxLength(32);
			d1.setText(MessagingService.getInstance().loginResult.name);
			d1.show(this, new ProfileNameSubmitHandler());
		} else if(view.getId() == R.id.profile_status){
			TextEditorDialog d2 = new TextEditorDialog();
			d2.setMaxLength(140);
			d2.setText(MessagingService.getInstance().loginResult.status);
			d2.show(this, new ProfileStatusSubmitHandler());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1){
			// ChangePictureActivity sets no result; the login reply brings the current picture.
			Thread t = new Thread(new ProfileReloadTask());
			t.start();
		}
	}

	@Override
	public boolean accept(Bundle bundle) {
		boolean handled = false;
		// The null check keeps showProfile from dereferencing a missing login result when a key 1
		// bundle arrives without one; other keys are left unhandled for other listeners.
		if(bundle.getInt("key", 0) == 1 && MessagingService.getInstance().loginResult != null){
			handled = true;
			showProfile();
		}
		return handled;
	}
}
