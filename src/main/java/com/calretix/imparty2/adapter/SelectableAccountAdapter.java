/*
 * Adds a checkbox to the account rows that mirrors each SyncAccount's active flag. The account is
 * stored as the checkbox tag, so CheckChangeListener can find and toggle it when clicked.
 */
package com.calretix.imparty2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.calretix.imparty2.R;
import com.calretix.imparty2.client.SyncAccount;

import java.util.ArrayList;
import java.util.List;

public class SelectableAccountAdapter extends AccountAdapter {
    List<Boolean> checked = new ArrayList<Boolean>();
    public SelectableAccountAdapter(Context context, int layout, List<SyncAccount> objects) {
        super(context, layout, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent binds the text, the provider icon and the image first; this override only
        // adds the checkbox state.
        convertView = super.getView(position, convertView, parent);
        
        // A new listener is attached on every bind, and the tag is reset, so a recycled checkbox
        // always refers to the current position's account.
        SyncAccount item = getItem(position);
        ((CheckBox) convertView.findViewById(R.id.acc_check)).setChecked(item.active);
        
        ((CheckBox) convertView.findViewById(R.id.acc_check)).setOnClickListener(new CheckChangeListener(this));
        ((CheckBox) convertView.findViewById(R.id.acc_check)).setTag(getItem(position));
        return convertView;
    }
}
