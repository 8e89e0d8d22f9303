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

  final String title;

  final String filePath;

  final String caption;

  final String contact;

  FileUploadTask(MessagingService service, String title, String filePath, String caption, String contact) {
    this.service = service;
    this.title = title;
    this.filePath = filePath;
    this.caption = caption;
    this.contact = contact;
  }

  @Override
  public void run() {
    final String id = MessagingService.generateId();
    JsonObject file = new JsonObject();
    try {
      file.put("t", title);
      file.put("f", filePath);
      file.put("d", caption);
      file.putLong("s", new File(filePath).length());
      String json = file.toString();
      Message message = service.messageStore.addChat(contact, json, System.currentTimeMillis(), id, 0);
      Bundle bundle = new Bundle();
      bundle.putInt("key", 48);
      bundle.putAll(message.toBundle());
      service.dispatchBundle(new Bundle(bundle));
      String actionUrl = Settings2.getString(service, "media_server", "");
      String md5 = AppUtils.fileMd5(new File(filePath));
      FileDownloader.upload(filePath, actionUrl + "?md5=" + md5, new FileUploadCallback(this, bundle, message));
    } catch (JsonException e) {
      e.printStackTrace();
    }
  }

}
