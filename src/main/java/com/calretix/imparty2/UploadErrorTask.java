/*
 * On the UI thread, after a failed picture upload: closes the dialog, tells the user and finishes
 * the activity, as AvatarSaveDoneTask does after a success.
 */
package com.calretix.imparty2;

import android.widget.Toast;

class UploadErrorTask implements Runnable {
    final UploadProgressListener listener;

    UploadErrorTask(UploadProgressListener uploadProgressListener) {
        this.listener = uploadProgressListener;
    }

    @Override
    public void run() {
        this.listener.progressDialog.cancel();
        Toast.makeText(this.listener.activity, "No se ha podido subir la foto", Toast.LENGTH_SHORT).show();
        this.listener.activity.finish();
    }
}
