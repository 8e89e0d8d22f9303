/*
 * Checks for, announces and downloads app updates using the "update" preferences file, whose
 * version, ignore_version and url entries drive every step. checkForUpdates starts an
 * UpdateCheckTask thread and shows or cancels notification 102 based on what is stored. The dialog
 * and the DownloadButtonListener receiver both lead to downloadUpdate, which saves the APK under
 * the app's files directory and reports through UpdateDownloadListener.
 */
package com.calretix.imparty2.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.calretix.imparty2.ContactListActivity;
import com.calretix.imparty2.R;
import com.calretix.imparty2.client.FileDownloader;

import java.io.File;

public class UpdatesManager {
	Context ctx;

	public UpdatesManager(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * True only when a stored version exists, differs from ignore_version and parses to a number
	 * above this build's versionCode; for example, version 42 on build 40 is true unless 42 is
	 * ignored. A non-numeric version is caught and gives false.
	 */
	public boolean isUpdateAvailable() {
		try {
			String version = getPrefs().getString("version", "");
			String ignore = getPrefs().getString("ignore_version", "");
			if (ignore.equals(version)) {
				return false;
			}
			return !version.equals("") && Integer.parseInt(version) > getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The decision uses the preferences as stored at this moment; it does not wait for the check
	 * thread.
	 */
	public void checkForUpdates() {
		Thread updater = new Thread(new UpdateCheckTask(this));
		updater.start();
		if (isUpdateAvailable()) {
			showUpdateNotification();
		} else {
			cancelUpdateNotification();
		}
	}

	/**
	 * Falls back to 0 if the package lookup fails.
	 */
	final int getVersionCode() {
		int version = 0;
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	final SharedPreferences getPrefs() {
		return ctx.getSharedPreferences("update", Context.MODE_PRIVATE);
	}

	private void cancelUpdateNotification() {
		NotificationManager notificationManager =
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(102);
	}

	final void showUpdateNotification() {
		Intent intent = new Intent(ctx, ContactListActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		String body = "Nueva actualizacion de IMParty!";
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		builder.setContentTitle("IMParty Update");
		builder.setContentText(body);
		builder.addAction(R.drawable.ic_download, "Descargar", pendingIntent);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pendingIntent);
		builder.setDefaults(Notification.DEFAULT_ALL);
		Notification notification = builder.build();
		NotificationManager notif = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notif.notify(102, notification);
	}

	public void downloadUpdate() {
		// The offer notification 102 is removed first. The file name includes the stored version,
		// such as IMParty-42.apk, and the progress builder starts out indeterminate.
		String version = getPrefs().getString("version", "");
		String url = getPrefs().getString("url", "");
		NotificationManager notificationManager =
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(102);

		// Kept in the app's own storage, where no other app can replace it before it is installed.
		File file = new File(ctx.getFilesDir(), "IMParty-" + version + ".apk");
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		builder.setProgress(100, 0, true);
		builder.setContentTitle("IMParty Update");
		builder.setContentText("Descargando...");
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pendingIntent);
		FileDownloader.download(url, file.getAbsolutePath(), new UpdateDownloadListener(this, builder, file));
	}

	public void showUpdateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle("Actualizacion");
		alert.setMessage("Hay una nueva version de IMParty. Descargar?");
		alert.setPositiveButton(android.R.string.ok, new UpdateAcceptListener(this));
		alert.setNegativeButton("Ignorar", new IgnoreVersionListener(this));
		alert.create().show();
	}

	/**
	 * Receiver for the download action; it builds a manager from the receiving context and starts
	 * the download.
	 */
	public static class DownloadButtonListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			"".toCharArray();
			UpdatesManager updater = new UpdatesManager(context);
			updater.downloadUpdate();
		}
	}
}
