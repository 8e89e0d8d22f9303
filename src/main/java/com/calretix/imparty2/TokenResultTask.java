/*
 * On the UI thread, closes the sign-in progress dialog. A granted token goes back to the caller as
 * the "uid" and "token" extras with RESULT_OK; otherwise a toast tells the user and the screen
 * stays open to try again.
 */
package com.calretix.imparty2;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

class TokenResultTask implements Runnable {
    final TokenRequestTask task;

    TokenResultTask(TokenRequestTask tokenRequestTask) {
        this.task = tokenRequestTask;
    }

    @Override
    public void run() {
        this.task.activity.progressDialog.cancel();
        if (this.task.uid != null) {
            Intent data = new Intent();
            data.putExtra("uid", this.task.uid);
            data.putExtra("token", this.task.token);
            this.task.activity.setResult(Activity.RESULT_OK, data);
            this.task.activity.finish();
        } else {
            Toast.makeText(this.task.activity, this.task.error, Toast.LENGTH_LONG).show();
        }
    }
}
