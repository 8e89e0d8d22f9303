/*
 * Routes one push bundle by its "type" string. "message" stores and announces an incoming chat and
 * acknowledges it. "deliver" sets status 2 on a stored message. "presence" either reloads a
 * group's details or saves and shows a contact's presence. "group" adds a phonebook contact. Other
 * types do nothing, and a bundle without "type" throws at the first equals call.
 */
package com.calretix.imparty2.service;

import android.os.Bundle;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.client.ContactDetails;
import com.calretix.imparty2.data.Message;

/** Task to handle incoming push bundles according to their type. */
class PushMessageHandler implements Runnable {

  final MessagingService service;

  final Bundle bundle;

  PushMessageHandler(MessagingService service, Bundle bundle) {
    this.service = service;
    this.bundle = bundle;
  }

  @Override
  public void run() {
    if (bundle.getString("type").equals("message")) {
      // A non-numeric "time" string makes Long.parseLong throw NumberFormatException here.
      String content = service.decodeContent(bundle.getString("message"), bundle.getString("enc"));
      Message message =
          service.messageStore.insertChat(bundle.getString("contact"), content, service.toLocalMillis(Long.parseLong(bundle
              .getString("time"))), bundle.getString("_id"), 10, bundle.getString("display"),
              bundle.getString("uid"));
      // Nothing is dispatched or acknowledged unless insertChat returned a message.
      if (message != null) {
        Bundle copy = new Bundle(bundle);
        copy.putString("message", content);
        copy.putInt("key", 48);
        // The time is converted again from the original string, so the UI copy carries the same
        // local time that was stored.
        copy.putString("time", String.valueOf(service.toLocalMillis(Long.parseLong(copy.getString("time")))));
        copy.putString("status", String.valueOf(10));
        // ReceiptCallback refreshes the notification when no listener accepts this copy.
        service.postBundle(copy, new ReceiptCallback(this));
        // Acknowledge message delivery on server
        service.acknowledge(bundle.getString("contact"), bundle.getString("deliver"));
      }
    } else if (bundle.getString("type").equals("deliver")) {
      // Update message status in database
      service.updateMessageStatus(bundle.getString("_id"), 2);
    } else if (bundle.getString("type").equals("presence")) {
      if (AppUtils.isGroupAddress(bundle.getString("username"))) {
        // Query for contact details
        service.loadContactInfo(bundle.getString("username"));
      } else {
        Bundle copy = new Bundle(bundle);
        // Key 49 tags the bundle that is dispatched after the presence is saved.
        copy.putInt("key", 49);
        ContactDetails contact = ContactDetails.fromBundle(copy);
        // Save contact details in database
        service.contactStore.updateContactPresence(bundle.getString("username"), contact.name, contact.avatar, contact.presence,
            contact.lastSeen, contact.status);
        // Display details (after saving: the recent chats reload them from the database)
        service.dispatchBundle(copy);
      }
    } else if (bundle.getString("type").equals("group")) {
      // The group id is passed as both of the first two arguments.
      service.contactStore.insertPhonebookContact(bundle.getString("id"), bundle.getString("id"), bundle.getString("title"),
          bundle.getString("avatar"));
    }
  }

}
