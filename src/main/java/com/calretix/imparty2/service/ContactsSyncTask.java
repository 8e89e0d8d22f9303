package com.calretix.imparty2.service;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.calretix.json.JsonArray;
import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.client.SyncAccount;
import com.calretix.imparty2.client.SyncPage;
import com.calretix.imparty2.data.Contact;

import java.util.List;

/** Task that synchronizes Android contacts with the server, and populates database with account information. */
class ContactsSyncTask implements Runnable {

  final MessagingService service;

  ContactsSyncTask(MessagingService service) {
    this.service = service;
  }

  @Override
  public void run() {
    if (service.ensureSession()) {
      JsonArray contactIds = new JsonArray();

      // Load saved e-mail addresses
      Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
      String[] projection =
          { BaseColumns._ID, "display_name", ContactsContract.CommonDataKinds.Email.DATA };
      Cursor cursor = service.getContentResolver().query(uri, projection, null, null, null);
      while (cursor.moveToNext()) {
        contactIds.put(cursor.getString(2));
      }
      cursor.close();

      // Load saved phone numbers
      uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
      projection = new String[] { BaseColumns._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
      cursor = service.getContentResolver().query(uri, projection, null, null, null);
      while (cursor.moveToNext()) {
        String contact = cursor.getString(2);
        if (contact == null) continue;
        contact = contact.replaceAll(" ", "");
        if (!contact.contains("+") && !contact.contains("@")) {
          contact = service.getCountryCode() + contact;
        }
        contactIds.put(contact.replace("+", "").replace("-", ""));
      }
      cursor.close();

      // Send e-mail addresses and phone numbers to server and receive contacts
      List<Contact> contacts = ServerApi.syncContacts(contactIds);

      // Save contacts in database
      service.contactStore.deleteByAccount("contacts");
      service.contactStore.saveContacts(contacts, "contacts");

      // Update user interface
      service.dispatchBundle(MessagingService.continueBundle);

      // Go through linked accounts
      for (SyncAccount account : service.accountStore.getAllAccounts()) {
        service.contactStore.deleteByAccountProvider(account.account, account.provider);
        if (account.active) {
          // Load friends page by page and save them in local database
          String page = "";
          while (page != null && !page.equals("0") && !page.equals("null")) {
            SyncPage result = ServerApi.sync(account, page);
            if (result != null) {
              service.contactStore.saveContacts(result.contacts, account.account);
              // Update user interface
              service.dispatchBundle(MessagingService.continueBundle);
              page = result.nextPage;
            } else {
              page = null;
            }
          }
        }
      }
    }

    // Update user interface
    service.dispatchBundle(MessagingService.finishBundle);
    service.contactsLoading = false;
  }
}
