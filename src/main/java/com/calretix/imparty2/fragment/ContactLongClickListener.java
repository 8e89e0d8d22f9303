/*
 * Starts contact multi-selection on a long press: the pressed row is marked selected and a
 * contextual action mode opens on the hosting activity.
 */
package com.calretix.imparty2.fragment;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;

class ContactLongClickListener implements AdapterView.OnItemLongClickListener{
	final ContactListFragment base;
	

	ContactLongClickListener(ContactListFragment base){
		this.base = base;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// While selection is already active, the long press is left unconsumed and nothing
		// changes.
		if(base.actionMode != null){
			return false;
		}
		base.adapter.setItemSelected(position, true);
		((ActionBarActivity) base.getActivity()).startSupportActionMode(base.new ContactActionModeCallback());
		// base.actionMode must already be set when startSupportActionMode returns, because it is
		// read straight after.
		base.actionMode.invalidate();
	    return true;
	}

}
