/*
 * On the UI thread, hides the progress dialog from RemoveParticipantTask. It shows a short "Error"
 * toast when removeParticipant returned false.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class RemoveParticipantResultTask implements Runnable {
    final RemoveParticipantTask task;
    final boolean success;

    RemoveParticipantResultTask(RemoveParticipantTask removeParticipantTask, boolean success) {
        this.task = removeParticipantTask;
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
