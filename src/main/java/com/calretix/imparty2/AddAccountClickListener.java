/*
 * Opens the provider picker from AppUtils.showProviderDialog with request code 3. The chosen login
 * screen's result then returns to the contact list activity under that code.
 */
package com.calretix.imparty2;

import android.view.View;

class AddAccountClickListener implements View.OnClickListener {
    final ContactListActivity activity;

    AddAccountClickListener(ContactListActivity contactListActivity) {
        this.activity = contactListActivity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showProviderDialog(this.activity, 3);
    }
}
