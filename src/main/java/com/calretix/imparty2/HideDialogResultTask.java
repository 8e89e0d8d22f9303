/*
 * On the UI thread, hides the progress dialog given to ConversationActionTask. It shows a short
 * "Error" toast if makeAdmin failed.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class HideDialogResultTask implements Runnable {
    final ConversationActionTask task;
    final boolean success;

    HideDialogResultTask(ConversationActionTask conversationActionTask, boolean z) {
        this.task = conversationActionTask;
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
