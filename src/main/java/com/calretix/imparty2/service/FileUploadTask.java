/*
 * Stores an outgoing chat message whose text is a JSON description of a local file, shows it in
 * the UI and starts uploading the file to the media server. The bundle and stored message built
 * here are handed to FileUploadCallback, which later swaps the path for the uploaded URL and sends
 * the message.
 */
package com.calretix.imparty2.service;

import android.os.Bundle;

import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.client.FileDownloader;
import com.calretix.imparty2.client.Settings2;
import com.calretix.imparty2.data.Message;

import java.io.File;

/** Wrapper class that handles file upload to server. */
class FileUploadTask implements Runnable {

  final MessagingService service;

  final String type;

  final String filePath;

  final String data;

  final String contact;

  FileUploadTask(MessagingService service, String type, String filePath, String data, String contact) {
    this.service = service;
    this.type = type;
    this.filePath = filePath;
    this.data = data;
    this.contact = contact;
  }

  @Override
  public void run() {
    final String id = MessagingService.generateId();
    JsonObject file = new JsonObject();
    try {
      file.put("t", type);
      file.put("f", filePath);
      file.put("d", data);
      file.putLong("s", new File(filePath).length());
      String json = file.toString();
      // The message is stored with status 0 under the freshly generated id.
      Message message = service.messageStore.addChat(contact, json, System.currentTimeMillis(), id, 0);
      Bundle bundle = new Bundle();
      bundle.putInt("key", 48);
      bundle.putAll(message.toBundle());
      // A copy is dispatched, so the progress values the callback later writes into bundle do not
      // change this first dispatch.
      service.dispatchBundle(new Bundle(bundle));
      String actionUrl = Settings2.getString(service, "media_server", "");
      String md5 = AppUtils.fileMd5(new File(filePath));
      // The file's MD5 is sent as a query parameter on the media server address.
      FileDownloader.upload(filePath, actionUrl + "?md5=" + md5, new FileUploadCallback(this, bundle, message));
    } catch (JsonException e) {
      e.printStackTrace();
    }
  }

}
