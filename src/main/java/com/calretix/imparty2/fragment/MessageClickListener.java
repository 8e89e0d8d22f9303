/*
 * Toggles a message's selection on a plain tap, but only while the contextual action mode is open;
 * otherwise taps do nothing here.
 */
package com.calretix.imparty2.fragment;

import android.view.View;
import android.widget.AdapterView;

class MessageClickListener implements AdapterView.OnItemClickListener{
	final BaseMessagesFragment base;
	
	
	MessageClickListener(BaseMessagesFragment base){
		this.base = base;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if(base.actionMode != null){
			base.adapter.toggleSelected(position);
			// Invalidating lets the action mode rebuild its menu for the new selection.
			base.actionMode.invalidate();
		}
	}
}
