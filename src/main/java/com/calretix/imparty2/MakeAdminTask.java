/*
 * Calls ServerApi.makeAdmin for the chat's username and the target contact's uid. It then posts
 * MakeAdminResultTask to the UI thread with the outcome, where the progress dialog is hidden and
 * a failure is reported.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;

import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.client.ServerApi;

class MakeAdminTask implements Runnable {
    final ChatInfoActivity activity;
    final Contact target;
    final ProgressDialog progress;

    MakeAdminTask(ChatInfoActivity chatInfoActivity, Contact contact, ProgressDialog progressDialog) {
        this.activity = chatInfoActivity;
        this.target = contact;
        this.progress = progressDialog;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new MakeAdminResultTask(this, ServerApi.makeAdmin(this.activity.username, this.target.uid)));
    }
}
