/*
 * Sets the uploaded picture at url as the avatar. It goes to the group named by the activity
 * intent's "where" extra when that extra is present, and to the user otherwise. AvatarSaveDoneTask
 * is then posted to the UI thread to close the progress dialog and finish the activity.
 */
package com.calretix.imparty2;

import com.calretix.imparty2.client.ServerApi;

class AvatarSaveTask implements Runnable {
    final UploadProgressListener host;
    final String url;

    AvatarSaveTask(UploadProgressListener uploadProgressListener, String url) {
        this.host = uploadProgressListener;
        this.url = url;
    }

    @Override
    public void run() {
        if (this.host.activity.getIntent().hasExtra("where")) {
            ServerApi.setGroupAvatar(this.host.activity.getIntent().getStringExtra("where"), this.url);
        } else {
            ServerApi.setAvatar(this.url);
        }
        this.host.activity.runOnUiThread(new AvatarSaveDoneTask(this));
    }
}
