/*
 * Renders SyncAccount rows. Each row shows the name and account text, a provider icon from
 * ProviderIcons, and an image loaded from the picture field through a per-adapter ImageLoader.
 */
package com.calretix.imparty2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretix.imparty2.R;
import com.calretix.imparty2.client.SyncAccount;
import com.calretix.imparty2.data.ImageLoader;
import com.calretix.imparty2.data.ProviderIcons;

import java.util.List;

public class AccountAdapter extends ObjectListAdapter<SyncAccount> {
	/**
	 * One loader is shared by every row this adapter binds.
	 */
	ImageLoader imageLoader = new ImageLoader();
	
	public AccountAdapter(Context context, int layout, List<SyncAccount> objects) {
		super(context, layout, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused without a holder, so the views are looked up again on each bind
		// and every field is rebound below.
		if (convertView == null) {
			convertView = createView();
		}
		
		SyncAccount item = getItem(position);
		
		TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
		TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
		
		textView1.setText(item.name);
		textView2.setText(item.account);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.imageView2);
		iconView.setImageResource(ProviderIcons.iconForProvider(item.provider));
		
		ImageView image1 = (ImageView) convertView.findViewById(R.id.imageView1);
		// The picture value is handed to the loader as the source for imageView1.
		imageLoader.loadImage(item.picture, image1);
		return convertView;
	}
}
