/*
 * On the UI thread, cancels the progress dialog from UserBlockTask. If the server call failed it
 * shows a short "Error" toast, and success shows nothing.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class BlockResultTask implements Runnable {
    final UserBlockTask task;
    final boolean success;

    BlockResultTask(UserBlockTask userBlockTask, boolean z) {
        this.task = userBlockTask;
        this.success = z;
    }

    @Override
    public void run() {
        this.task.progress.cancel();
        if (!this.success) {
            Toast.makeText(this.task.activity, "Error", 0).show();
        }
    }
}
