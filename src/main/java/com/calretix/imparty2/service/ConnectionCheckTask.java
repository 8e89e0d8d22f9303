package com.calretix.imparty2.service;

/** Task that sends pending messages if the session check succeeds. */
class ConnectionCheckTask implements Runnable {

  final MessagingService service;

  ConnectionCheckTask(MessagingService service) {
    this.service = service;
  }

  @Override
  public void run() {
    if (service.ensureSession()) {
      service.sendPendingMessages();
    }
  }
}
