/*
 * Calls ServerApi.removeParticipant to remove the target contact's uid from the chat's username.
 * It then posts RemoveParticipantResultTask to the UI thread with the outcome, where the progress
 * dialog is hidden and a failure is reported.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;

import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.client.ServerApi;

class RemoveParticipantTask implements Runnable {
    final ChatInfoActivity activity;
    final Contact target;
    final ProgressDialog progress;

    RemoveParticipantTask(ChatInfoActivity chatInfoActivity, Contact contact, ProgressDialog progressDialog) {
        this.activity = chatInfoActivity;
        this.target = contact;
        this.progress = progressDialog;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new RemoveParticipantResultTask(this, ServerApi.removeParticipant(this.activity.username, this.target.uid)));
    }
}
