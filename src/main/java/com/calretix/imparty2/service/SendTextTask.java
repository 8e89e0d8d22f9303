/*
 * Holds a contact and a text until some thread runs it, so the queueing can run off the caller's
 * thread; it adds no checks of its own.
 */
package com.calretix.imparty2.service;

/** Task that calls {@link MessagingService#queueMessage(String, String)}. */
class SendTextTask implements Runnable {

  final MessagingService service;

  final String contact;

  final String message;

  SendTextTask(MessagingService service, String contact, String message) {
    this.service = service;
    this.contact = contact;
    this.message = message;
  }

  @Override
  public void run() {
    // Runs on whatever thread executes this task, not the thread that built it.
    service.queueMessage(contact, message);
  }

}
