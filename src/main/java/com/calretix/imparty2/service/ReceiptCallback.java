package com.calretix.imparty2.service;

/**
 *   Updates notification when no listener accepted the message bundle
 */
class ReceiptCallback implements MessagingService.ResultCallback<Boolean> {

  final PushMessageHandler handler;

  ReceiptCallback(PushMessageHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onResult(Boolean result) {
    if (!result) {
      handler.service.updateNotification(true);
    }
  }

}
