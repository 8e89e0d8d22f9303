/*
 * Fetches the version table from the server and picks the entry keyed by the app's upper-cased
 * signature hash. If that version code is higher than the installed one, the version and its
 * download URL are saved in preferences. The update notification is then shown if the manager
 * reports an update available.
 */
package com.calretix.imparty2.service;

import com.calretix.json.JsonException;
import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.client.VersionInfo;

/** Checks on server if a newer version of the app is available for download. */
class UpdateCheckTask implements Runnable {

  final UpdatesManager manager;

  UpdateCheckTask(UpdatesManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    VersionInfo info = ServerApi.getVersions();
    if (info != null) {
      String version = info.versions.get(AppUtils.appSignatureHash(manager.ctx).toUpperCase());
      // For example, an entry of "42" against an installed code of 41 gets saved. A non-numeric
      // entry throws NumberFormatException, which the catch below does not handle.
      if (version != null && Integer.parseInt(version) > manager.getVersionCode()) {
        try {
          String url = info.details.getJsonObject(version).getString("get");
          manager.getPrefs().edit().putString("version", version).putString("url", url).commit();
          // isUpdateAvailable runs only after commit has written the new values.
          if (manager.isUpdateAvailable()) manager.showUpdateNotification();
        } catch (JsonException e) {
          e.printStackTrace();
        }
      }
    }
  }

}
