/*
 * Enters message selection on a long press: the pressed message becomes selected and a contextual
 * action mode opens on the hosting activity.
 */
package com.calretix.imparty2.fragment;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;

class MessageLongClickListener implements AdapterView.OnItemLongClickListener{
	final BaseMessagesFragment base;
	
	
	MessageLongClickListener(BaseMessagesFragment base){
		this.base = base;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press during an active mode is left unconsumed and changes nothing.
		if(base.actionMode != null){
			return false;
		}
		base.adapter.setSelected(position, true);
		((ActionBarActivity) base.getActivity()).startSupportActionMode(base.new ActionModeCallback());
		// Relies on base.actionMode having been assigned by the time the mode starts, since it is
		// read right after.
		base.actionMode.invalidate();
	    return true;
	}

}
