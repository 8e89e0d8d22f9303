/*
 * Writes the state of a transfer into one shared bundle and dispatches it after each event.
 * Because the same bundle is reused, fields from earlier events stay in it.
 */
package com.calretix.imparty2.service;

import android.os.Bundle;
import android.util.Log;

import com.calretix.imparty2.client.FileDownloader;

/** Listener for tracking progress of file transfer procedures (upload or download). */
class ProgressBundleListener implements FileDownloader.TransferListener {

  final MessagingService service;

  final Bundle bundle;

  ProgressBundleListener(MessagingService service, Bundle bundle) {
    this.service = service;
    this.bundle = bundle;
  }

  @Override
  public void onProgress(int percent) {
    bundle.putInt("progress", percent);
    service.dispatchBundle(bundle);
  }

  @Override
  public void onError(String error) {
    Log.e("MessagingService", error);
    // "progress" keeps its last percentage, so receivers see that value alongside the error flag.
    bundle.putBoolean("error", true);
    service.dispatchBundle(bundle);
  }

  @Override
  public void onComplete(String result) {
    bundle.putInt("progress", 100);
    service.dispatchBundle(bundle);
  }

}
