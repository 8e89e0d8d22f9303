/*
 * Starts downloading the offered update when the accept button is tapped, whichever button index
 * is given.
 */
package com.calretix.imparty2.service;

import android.content.DialogInterface;

/** Listener for accept button in update dialog. */
class UpdateAcceptListener implements DialogInterface.OnClickListener {

  final UpdatesManager manager;

  UpdateAcceptListener(UpdatesManager manager) {
    this.manager = manager;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    manager.downloadUpdate();
  }
}
