/*
 * Follows the picture upload that ChangePictureActivity starts. Progress reaches the dialog through
 * UploadProgressTask on the UI thread; on completion the uploaded picture's address, read from the
 * reply's "url", goes to AvatarSaveTask on a new thread. An error, or a reply without an address,
 * posts UploadErrorTask.
 */
package com.calretix.imparty2;

import android.app.ProgressDialog;
import android.util.Log;

import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.imparty2.client.FileDownloader;

class UploadProgressListener implements FileDownloader.TransferListener {
    final ChangePictureActivity activity;
    final ProgressDialog progressDialog;

    UploadProgressListener(ChangePictureActivity changePictureActivity, ProgressDialog dialog) {
        this.activity = changePictureActivity;
        this.progressDialog = dialog;
    }

    @Override
    public void onProgress(int percent) {
        this.activity.runOnUiThread(new UploadProgressTask(this, percent));
    }

    @Override
    public void onError(String error) {
        Log.e("UploadProgressListener", String.valueOf(error));
        this.activity.runOnUiThread(new UploadErrorTask(this));
    }

    @Override
    public void onComplete(String result) {
        try {
            String url = new JsonObject(result).getString("url");
            new Thread(new AvatarSaveTask(this, url)).start();
        } catch (JsonException e) {
            e.printStackTrace();
            onError(result);
        }
    }
}
