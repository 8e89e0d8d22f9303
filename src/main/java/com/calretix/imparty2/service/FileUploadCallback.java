/*
 * Reports upload progress for a chat message that carries a file, then, once the upload succeeds,
 * rewrites the message text so it points at the uploaded URL and sends it on a background thread.
 * It shares one progress bundle with the FileUploadTask that created it, so every dispatch refers
 * to the same chat entry. Both failure paths, a transfer error and an unparsable result, set the
 * message to status 20.
 */
package com.calretix.imparty2.service;

import android.os.Bundle;

import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.imparty2.client.FileDownloader;
import com.calretix.imparty2.data.Message;

import java.io.File;

/** Listener for transfer procedure. Sends message to server after file has been uploaded to the upload server. */
class FileUploadCallback implements FileDownloader.TransferListener {

  final FileUploadTask uploadTask;

  final Bundle progressBundle;

  final Message message;

  /**
   * Stays false until the first onProgress call, which lets that first report go out as -1 instead
   * of its real percentage.
   */
  boolean started;

  FileUploadCallback(FileUploadTask uploadTask, Bundle progressBundle, Message message) {
    this.uploadTask = uploadTask;
    this.progressBundle = progressBundle;
    this.message = message;
    this.started = false;
  }

  @Override
  public void onProgress(int percent) {
    if (started) {
      progressBundle.putInt("progress", percent);
    } else {
      started = true;
      // First progress report is sent as -1
      progressBundle.putInt("progress", -1);
    }
    // The bundle is dispatched on every call, the first one included.
    uploadTask.service.dispatchBundle(progressBundle);
  }

  @Override
  public void onError(String error) {
    uploadTask.service.updateMessageStatus(progressBundle.getString("_id"), 20);
  }

  @Override
  public void onComplete(final String result) {
    try {
      progressBundle.putInt("progress", 100);
      uploadTask.service.dispatchBundle(progressBundle);
      System.out.println(result);
      // The result must be a JSON object with a "url" string, or the catch below runs.
      JsonObject fileDetails = new JsonObject(result);
      JsonObject file = new JsonObject();
      file.put("t", uploadTask.type);
      file.put("f", fileDetails.getString("url"));
      file.put("d", uploadTask.data);
      file.putLong("s", new File(uploadTask.filePath).length());
      // Uses the same t, d and s keys as FileUploadTask, but "f" now holds the remote URL instead
      // of the local path.
      message.text = file.toString();
      // Send message to server in a background thread
      new Thread(new UploadCompleteTask(this)).start();
    } catch (JsonException e) {
      e.printStackTrace();
      uploadTask.service.updateMessageStatus(progressBundle.getString("_id"), 20);
    }
  }

}
