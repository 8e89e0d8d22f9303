/*
 * Adds an account on the server and reports the outcome on the UI thread. ensureSession() must
 * succeed first, and if it fails, addAccount is skipped by short-circuit evaluation. Only after
 * both succeed is MessagingService's login() called. AddAccountResultTask then closes the progress
 * dialog.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;

import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.service.MessagingService;

class AddAccountTask implements Runnable {
    final String hash;
    final ContactListActivity activity;
    final String provider;
    final String username;
    final ProgressDialog progress;

    AddAccountTask(ContactListActivity contactListActivity, String provider, String username, String hash, ProgressDialog progressDialog) {
        this.activity = contactListActivity;
        this.provider = provider;
        this.username = username;
        this.hash = hash;
        this.progress = progressDialog;
    }

    @Override
    public void run() {
        boolean added = MessagingService.getInstance().ensureSession() && ServerApi.addAccount(this.provider, this.username, this.hash);
        if (added) {
            MessagingService.getInstance().login();
        }
        this.activity.runOnUiThread(new AddAccountResultTask(this, added));
    }
}
