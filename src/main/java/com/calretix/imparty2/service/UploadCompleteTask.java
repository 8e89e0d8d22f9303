package com.calretix.imparty2.service;

/** Sends message to server after file has been uploaded to the upload server. */
class UploadCompleteTask implements Runnable {

  final FileUploadCallback listener;

  UploadCompleteTask(FileUploadCallback listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.uploadTask.service.sendMessageToServer(listener.message);
  }

}
