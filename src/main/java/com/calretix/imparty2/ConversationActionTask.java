/*
 * Calls ServerApi.makeAdmin for the chat's username and the target contact's uid. It then posts
 * HideDialogResultTask to the UI thread with the outcome, where the progress dialog is hidden and
 * a failure is reported.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;

import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.client.ServerApi;

class ConversationActionTask implements Runnable {
    final ChatInfoActivity activity;
    final Contact target;
    final ProgressDialog progress;

    ConversationActionTask(ChatInfoActivity chatInfoActivity, Contact contact, ProgressDialog progressDialog) {
        this.activity = chatInfoActivity;
        this.target = contact;
        this.progress = progressDialog;
    }

    @Override
    public void run() {
        boolean makeAdmin = ServerApi.makeAdmin(this.activity.username, this.target.uid);
        this.activity.runOnUiThread(new HideDialogResultTask(this, makeAdmin));
    }
}
