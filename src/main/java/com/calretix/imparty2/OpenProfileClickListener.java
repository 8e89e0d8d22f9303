/*
 * Opens ProfileActivity on top of the contact list. The list activity is not finished, so pressing
 * back returns to it.
 */
package com.calretix.imparty2;

import android.content.Intent;
import android.view.View;

class OpenProfileClickListener implements View.OnClickListener {
    final ContactListActivity activity;

    OpenProfileClickListener(ContactListActivity contactListActivity) {
        this.activity = contactListActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity, ProfileActivity.class));
    }
}
