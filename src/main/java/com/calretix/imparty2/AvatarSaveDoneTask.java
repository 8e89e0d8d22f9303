/*
 * Runs on the UI thread after AvatarSaveTask has set the avatar: it cancels the progress dialog,
 * then finishes the activity.
 */
package com.calretix.imparty2;

class AvatarSaveDoneTask implements Runnable {
    final AvatarSaveTask task;

    AvatarSaveDoneTask(AvatarSaveTask avatarSaveTask) {
        this.task = avatarSaveTask;
    }

    @Override
    public void run() {
        this.task.host.progressDialog.cancel();
        this.task.host.activity.finish();
    }
}
