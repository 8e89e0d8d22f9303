/*
 * On the UI thread, hides the progress dialog from DeleteChatTask. It shows a short "Error" toast
 * when removeParticipant returned false.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class DeleteResultTask implements Runnable {
    final DeleteChatTask task;
    final boolean success;

    DeleteResultTask(DeleteChatTask deleteChatTask, boolean z) {
        this.task = deleteChatTask;
        this.success = z;
    }

    @Override
    public void run() {
        this.task.progress.hide();
        if (!this.success) {
            Toast.makeText(this.task.activity, "Error", 0).show();
        }
    }
}
