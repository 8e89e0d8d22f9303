/*
 * On the UI thread, cancels ContactSyncTask's progress dialog. When the sync failed it shows a
 * short "Error!" toast through the application context.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class SyncResultTask implements Runnable {
    final ContactSyncTask task;
    final boolean success;

    SyncResultTask(ContactSyncTask contactSyncTask, boolean z) {
        this.task = contactSyncTask;
        this.success = z;
    }

    @Override
    public void run() {
        this.task.progress.cancel();
        if (!this.success) {
            Toast.makeText(this.task.activity.getApplicationContext(), "Error!", 0).show();
        }
    }
}
