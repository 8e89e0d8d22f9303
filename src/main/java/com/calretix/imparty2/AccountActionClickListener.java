/*
 * Runs the chosen account action on a new thread while a progress dialog is shown.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.calretix.imparty2.client.SyncAccount;

class AccountActionClickListener implements DialogInterface.OnClickListener {
    final SyncAccount account;
    final AccountItemClickListener parent;

    AccountActionClickListener(AccountItemClickListener accountItemClickListener, SyncAccount syncAccount) {
        this.parent = accountItemClickListener;
        this.account = syncAccount;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog progressDialog = new ProgressDialog(this.parent.activity);
        // Index 0 sets the changing-avatar message and starts AccountAvatarRunnable, and index 1
        // sets the remove-account message and starts RemoveAccountRunnable. Both runnables receive
        // the dialog, which is shown after the thread starts.
        if (which == 0) {
            progressDialog.setMessage(this.parent.activity.getString(R.string.message_changing_avatar));
            new Thread(new AccountAvatarRunnable(this, progressDialog)).start();
        } else if (which == 1) {
            progressDialog.setMessage(this.parent.activity.getString(R.string.message_remove_account));
            new Thread(new RemoveAccountRunnable(this, progressDialog)).start();
        }
        progressDialog.show();
    }
}
