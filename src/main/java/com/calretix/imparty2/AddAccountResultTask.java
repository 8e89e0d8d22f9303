/*
 * On the UI thread, cancels AddAccountTask's progress dialog. When adding the account failed it
 * shows a short "Error!" toast through the application context.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class AddAccountResultTask implements Runnable {
    final AddAccountTask task;
    final boolean success;

    AddAccountResultTask(AddAccountTask addAccountTask, boolean success) {
        this.task = addAccountTask;
        this.success = success;
    }

    @Override
    public void run() {
        this.task.progress.cancel();
        if (!this.success) {
            Toast.makeText(this.task.activity.getApplicationContext(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
