/*
 * Shows the update download's progress in notification 101. On failure it brings back the update
 * notification, and on completion it removes the progress notification and starts the installer
 * for the downloaded file.
 */
package com.calretix.imparty2.service;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.client.FileDownloader;

import java.io.File;

/** Listener for update download. */
class UpdateDownloadListener implements FileDownloader.TransferListener {

  final UpdatesManager manager;

  final NotificationCompat.Builder builder;

  final File file;

  UpdateDownloadListener(UpdatesManager manager, NotificationCompat.Builder builder, File file) {
    this.manager = manager;
    this.builder = builder;
    this.file = file;
  }

  @Override
  public void onProgress(int percent) {
    // The maximum is 100 and the bar is determinate, so percent maps straight onto it.
    builder.setProgress(100, percent, false);
    NotificationManager notificationManager = (NotificationManager) manager.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reusing id 101 replaces the previous progress notification instead of adding a new one.
    notificationManager.notify(101, builder.build());
  }

  @Override
  public void onError(String error) {
    // The error text is not shown; the manager's update notification is displayed again instead.
    manager.showUpdateNotification();
  }

  @Override
  public void onComplete(String result) {
    NotificationManager notificationManager = (NotificationManager) manager.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    // Uses the same id 101 as onProgress, so the progress bar is removed before the installer
    // opens.
    notificationManager.cancel(101);
    // The installer reads it from the app's private folder: readable by all, writable by the app alone.
    file.setReadable(true, false);
    manager.ctx.startActivity(AppUtils.createApkInstallIntent(file.getAbsolutePath()));
  }

}
