/*
 * When the user taps Ignore, the version currently offered in preferences is saved as ignored, and
 * the update check runs again.
 */
package com.calretix.imparty2.service;

import android.content.DialogInterface;

/** Listener for Ignore button in update dialog. */
class IgnoreVersionListener implements DialogInterface.OnClickListener {

  final UpdatesManager manager;

  IgnoreVersionListener(UpdatesManager manager) {
    this.manager = manager;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // commit writes synchronously, so checkForUpdates already sees the new value.
    manager.getPrefs().edit().putString("ignore_version", manager.getPrefs().getString("version", "")).commit();
    manager.checkForUpdates();
  }

}
