/*
 * Calls ServerApi.addParticipant for the chat's username with the "uid" extra of the given intent.
 * It then posts AddParticipantResultTask to the UI thread, because the progress dialog and the toast
 * must be handled there.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;
import android.content.Intent;

import com.calretix.imparty2.client.ServerApi;

class AddParticipantTask implements Runnable {
    final ChatInfoActivity activity;
    final Intent intent;
    final ProgressDialog progress;

    AddParticipantTask(ChatInfoActivity chatInfoActivity, Intent intent, ProgressDialog progressDialog) {
        this.activity = chatInfoActivity;
        this.intent = intent;
        this.progress = progressDialog;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new AddParticipantResultTask(this, ServerApi.addParticipant(this.activity.username, this.intent.getStringExtra("uid"))));
    }
}
