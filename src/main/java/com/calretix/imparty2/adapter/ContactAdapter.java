/*
 * Renders Contact rows using a view holder cached in each row's tag, so findViewById runs only
 * once per inflated row. Rows show the name, the username or the status, a provider icon, an
 * avatar image loaded by ImageLoader, and the bio. An invite button is shown only when
 * joinedService is 0.
 */
package com.calretix.imparty2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretix.imparty2.R;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.data.ImageLoader;
import com.calretix.imparty2.data.ProviderIcons;

import java.util.List;

public class ContactAdapter extends ObjectListAdapter<Contact> {
	
	ImageLoader imageLoader = new ImageLoader();
	
	public ContactAdapter(Context context, int layout, List<Contact> objects) {
		super(context, layout, objects);
	}
	
	/**
	 * Starts with an empty list; rows are supplied later through add or setAll.
	 */
	public ContactAdapter(Context context, int layout) {
		super(context, layout);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView();
		}
		
		Contact item = getItem(position);
		
		ContactViewHolder viewHolder;
		// The tag is null only on a newly inflated row; recycled rows carry the holder that was
		// built here.
		if (convertView.getTag() == null) {
			viewHolder = new ContactViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
			viewHolder.subtitle = (TextView) convertView.findViewById(R.id.textView2);
			viewHolder.providerIcon = (ImageView) convertView.findViewById(R.id.imageView2);
			viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.info = (TextView) convertView.findViewById(R.id.textView3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}
		
		viewHolder.title.setText(item.name);
		viewHolder.subtitle.setText(item.username);
		// With a null or empty username, the provider icon is cleared and the subtitle shows the
		// status instead, overriding the setText above. For example, username "" gives subtitle =
		// status and no icon.
		if (item.username == null || item.username.equals("")) {
			viewHolder.providerIcon.setImageBitmap(null);
			viewHolder.subtitle.setText(item.status);
		} else {
			viewHolder.providerIcon.setImageResource(ProviderIcons.iconForProvider(item.provider));
		}
		imageLoader.loadImage(item.avatar, viewHolder.avatarImage);
		viewHolder.info.setText(item.bio);
		
		// Both branches set the visibility, so a recycled row never keeps the previous contact's
		// invite state.
		if (item.joinedService == 0) { // Show invite button
			convertView.findViewById(R.id.invite).setVisibility(View.VISIBLE);
		} else { // Hide invite button
			convertView.findViewById(R.id.invite).setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views; it is filled once, when the row is first inflated, and stored as
	 * the row's tag.
	 */
	public class ContactViewHolder {
		public TextView title;
		public TextView subtitle;
		public ImageView providerIcon;
		public ImageView avatarImage;
		public TextView info;
		
	}
}
