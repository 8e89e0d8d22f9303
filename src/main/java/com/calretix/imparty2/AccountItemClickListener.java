/*
 * Shows the actions for a tapped account row. The list position indexes accountInfo.accounts
 * directly, so the list must show those accounts in the same order. The dialog is titled with the
 * account name and lists R.array.action_account, and each pick goes to AccountActionClickListener
 * with that account.
 */
package com.calretix.imparty2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.calretix.imparty2.client.AccountInfo;
import com.calretix.imparty2.client.SyncAccount;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final ContactListActivity activity;
    final AccountInfo accountInfo;

    AccountItemClickListener(ContactListActivity contactListActivity, AccountInfo accountInfo) {
        this.activity = contactListActivity;
        this.accountInfo = accountInfo;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SyncAccount syncAccount = this.accountInfo.accounts.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(syncAccount.name);
        builder.setItems(R.array.action_account, new AccountActionClickListener(this, syncAccount));
        builder.create().show();
    }
}
