/*
 * On the UI thread, cancels GroupCreateTask's progress dialog. A created group finishes the
 * screen; a failure shows a toast and leaves the title to try again.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class GroupCreateResultTask implements Runnable {
    final GroupCreateTask task;
    final boolean success;

    GroupCreateResultTask(GroupCreateTask groupCreateTask, boolean success) {
        this.task = groupCreateTask;
        this.success = success;
    }

    @Override
    public void run() {
        this.task.activity.progressDialog.cancel();
        if (this.success) {
            this.task.activity.finish();
        } else {
            Toast.makeText(this.task.activity, "No se ha podido crear el grupo", Toast.LENGTH_SHORT).show();
        }
    }
}
