/*
 * Runs on the UI thread after ChatActionTask's upload: it cancels the progress dialog, then
 * finishes the activity.
 */
package com.calretix.imparty2;

class DismissTask implements Runnable {
    final ChatActionTask task;

    DismissTask(ChatActionTask chatActionTask) {
        this.task = chatActionTask;
    }

    @Override
    public void run() {
        this.task.host.progressDialog.cancel();
        this.task.host.activity.finish();
    }
}
