/*
 * Adds an account on the server and reports the outcome on the UI thread. ensureSession() must
 * succeed first, and if it fails, addAccount is skipped by short-circuit evaluation. Only after
 * both succeed is MessagingService's login() called. SyncResultTask then closes the progress
 * dialog.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;

import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.service.MessagingService;

class ContactSyncTask implements Runnable {
    final String contactId;
    final ContactListActivity activity;
    final String token;
    final String userId;
    final ProgressDialog progress;

    ContactSyncTask(ContactListActivity contactListActivity, String str, String str2, String str3, ProgressDialog progressDialog) {
        this.activity = contactListActivity;
        this.token = str;
        this.userId = str2;
        this.contactId = str3;
        this.progress = progressDialog;
    }

    @Override
    public void run() {
        boolean blockPhoneNumber;
        if (MessagingService.getInstance().ensureSession() && ServerApi.addAccount(this.token, this.userId, this.contactId)) {
            blockPhoneNumber = true;
        } else {
            blockPhoneNumber = false;
        }
        if (blockPhoneNumber) {
            MessagingService.getInstance().login();
        }
        this.activity.runOnUiThread(new SyncResultTask(this, blockPhoneNumber));
    }
}
