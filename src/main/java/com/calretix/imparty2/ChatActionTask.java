/*
 * Uploads the avatar at path. It goes to the group named by the activity intent's "where" extra
 * when that extra is present, and to the user otherwise. DismissTask is then posted to the UI
 * thread to close the progress dialog and finish the activity.
 */
package com.calretix.imparty2;

import com.calretix.imparty2.client.ServerApi;

class ChatActionTask implements Runnable {
    final UploadProgressListener host;
    final String path;

    ChatActionTask(UploadProgressListener uploadProgressListener, String str) {
        this.host = uploadProgressListener;
        this.path = str;
    }

    @Override
    public void run() {
        if (this.host.activity.getIntent().hasExtra("where")) {
            ServerApi.setGroupAvatar(this.host.activity.getIntent().getStringExtra("where"), this.path);
        } else {
            ServerApi.setAvatar(this.path);
        }
        this.host.activity.runOnUiThread(new DismissTask(this));
    }
}
