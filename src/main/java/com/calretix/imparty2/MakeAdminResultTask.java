/*
 * On the UI thread, hides the progress dialog given to MakeAdminTask. It shows a short
 * "Error" toast if makeAdmin failed.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class MakeAdminResultTask implements Runnable {
    final MakeAdminTask task;
    final boolean success;

    MakeAdminResultTask(MakeAdminTask makeAdminTask, boolean success) {
        this.task = makeAdminTask;
        this.success = success;
    }

    @Override
    public void run() {
        this.task.progress.hide();
        if (!this.success) {
            Toast.makeText(this.task.activity, "Error", Toast.LENGTH_SHORT).show();
        }
    }
}
