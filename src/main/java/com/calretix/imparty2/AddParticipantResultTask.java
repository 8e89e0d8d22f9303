/*
 * On the UI thread, cancels the progress dialog from AddParticipantTask. If the server call failed
 * it shows a short "Error" toast, and success shows nothing.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class AddParticipantResultTask implements Runnable {
    final AddParticipantTask task;
    final boolean success;

    AddParticipantResultTask(AddParticipantTask addParticipantTask, boolean success) {
        this.task = addParticipantTask;
        this.success = success;
    }

    @Override
    public void run() {
        this.task.progress.cancel();
        if (!this.success) {
            Toast.makeText(this.task.activity, "Error", Toast.LENGTH_SHORT).show();
        }
    }
}
