/*
 * Shows the picture at the "avatar" extra. When "changeable" is true it offers ChangePictureActivity,
 * passing on the "where" extra so that the group's picture is the one changed.
 */
package com.calretix.imparty2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calretix.imparty2.data.ImageLoader;

public class ViewPhotoActivity extends ActionBarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_photo);
		setTitle("Foto");

		new ImageLoader().loadImage(getIntent().getStringExtra("avatar"), (ImageView) findViewById(R.id.photo));

		Button changeButton = (Button) findViewById(R.id.change_photo);
		if(getIntent().getBooleanExtra("changeable", false)){
			changeButton.setText("Cambiar foto");
			changeButton.setOnClickListener(this);
			changeButton.setVisibility(View.VISIBLE);
		} else {
			changeButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, ChangePictureActivity.class);
		intent.putExtra("where", getIntent().getStringExtra("where"));
		startActivity(intent);
	}
}
