/*
 * Offers one bundle to every filter in MessagingService.listeners and reports through the optional
 * callback whether at least one accepted it.
 */
package com.calretix.imparty2.service;

import android.os.Bundle;
import android.util.Log;

/** Task to dispatch a bundle to all registered filters. */
class MessageDispatchTask implements Runnable {

  final MessagingService service;

  final Bundle bundle;

  final MessagingService.ResultCallback callback;

  MessageDispatchTask(MessagingService service, Bundle bundle, MessagingService.ResultCallback callback) {
    this.service = service;
    this.bundle = bundle;
    this.callback = callback;
  }

  @Override
  public void run() {
    boolean result = false;
    for (MessagingService.BundleFilter listener : MessagingService.listeners) {
      // An exception from one filter is logged and counts as not accepted, and the remaining
      // filters still run.
      try {
        if (listener.accept(bundle)) {
          result = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("__sendMessage", "Sending: " + bundle.toString());
      }
    }
    if (callback != null) {
      // Gets false when the list is empty or no filter accepted the bundle.
      callback.onResult(result);
    }
  }

}
