/*
 * Shows the actions for a tapped account row. The list position indexes adapter.accounts directly,
 * so the list must show those accounts in the same order. The dialog is titled with the account
 * name and lists R.array.action_account, and each pick goes to ContactActionClickListener with
 * that account.
 */
package com.calretix.imparty2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.calretix.imparty2.client.AccountInfo;
import com.calretix.imparty2.client.SyncAccount;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final ContactListActivity activity;
    final AccountInfo adapter;

    ContactItemClickListener(ContactListActivity contactListActivity, AccountInfo accountInfo) {
        this.activity = contactListActivity;
        this.adapter = accountInfo;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        SyncAccount syncAccount = this.adapter.accounts.get(i);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(syncAccount.avatar);
        builder.setItems(R.array.action_account, new ContactActionClickListener(this, syncAccount));
        builder.create().show();
    }
}
