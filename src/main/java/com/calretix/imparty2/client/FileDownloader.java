/*
 * Moves media between the device and the media server. A blocking download serves the image
 * cache; the listener versions run on a thread of their own and report progress while the bytes
 * are copied, then the server's reply (for a download, the saved path) or the error. It keeps
 * which address was saved to which file, so a file already fetched is opened instead.
 */
package com.calretix.imparty2.client;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.Application;

public class FileDownloader {

	/**
	 * Called on the worker thread that runs the transfer, not on the UI thread.
	 */
	public interface TransferListener {
		public void onProgress(int percent);
		public void onError(String error);
		/**
		 * For a download the result is the saved path; for an upload it is the server's reply
		 * text.
		 */
		public void onComplete(String result);
	}

	/**
	 * Maps each address to the path it was saved to. Only fetch writes it, and only after the
	 * whole file is saved. Worker threads write it, so every access locks the map itself. It is
	 * held in memory only, so it starts empty on each process start.
	 */
	private static final Map<String, String> downloaded = new HashMap<String, String>();

	/**
	 * Blocks until the file is saved. A failed download leaves no file behind.
	 */
	public static boolean download(String url, String path) {
		// A bad address raises MalformedURLException, which is an IOException, so it also ends up
		// as false.
		try {
			fetch(url, path, null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns at once. DownloadTask calls the listener without a null check, so a listener must be
	 * given.
	 */
	public static void download(String url, String path, TransferListener listener) {
		new Thread(new DownloadTask(url, path, listener)).start();
	}

	public static void upload(String path, String url, TransferListener listener) {
		new Thread(new UploadTask(path, url, listener)).start();
	}

	/**
	 * Both the record and the file must still exist. A file deleted after its download makes this
	 * false, so it gets fetched again.
	 */
	public static boolean isDownloaded(String url) {
		String path;
		synchronized (downloaded) {
			path = downloaded.get(url);
		}
		return path != null && new File(path).exists();
	}

	/**
	 * Shows the file saved for url in the app that views its type.
	 */
	public static void open(String url) {
		// Call this only after isDownloaded is true: with no record, path is null and new
		// File(null) throws.
		String path;
		synchronized (downloaded) {
			path = downloaded.get(url);
		}
		String type = AppUtils.mimeType(path);
		// When the saved path yields no type, the address is tried instead.
		if (type == null) type = AppUtils.mimeType(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		// The start comes from the application context rather than an activity, and Android
		// requires a new task for that.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Application.getInstance().startActivity(intent);
	}

	static void fetch(String url, String path, TransferListener listener) throws IOException {
		File file = new File(path);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The status is checked before the file is opened, so an error reply never creates or
			// truncates a file.
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			// saved stays false if copy throws, so the finally block deletes the partly written
			// file.
			boolean saved = false;
			try {
				// getContentLength gives -1 when the server sends no length, and copy then reports
				// no progress.
				copy(in, out, connection.getContentLength(), listener);
				saved = true;
			} finally {
				in.close();
				out.close();
				if (!saved) file.delete();
			}
		} finally {
			connection.disconnect();
		}
		// The address is recorded only after a complete save; an exception skips this step.
		synchronized (downloaded) {
			downloaded.put(url, path);
		}
	}

	static String send(String path, String url, TransferListener listener) throws IOException {
		File file = new File(path);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			// The length is set before the body is written, so the request goes out with a fixed
			// Content-Length instead of being buffered.
			connection.setFixedLengthStreamingMode((int) file.length());
			InputStream in = new FileInputStream(file);
			OutputStream out = connection.getOutputStream();
			try {
				copy(in, out, file.length(), listener);
			} finally {
				in.close();
				out.close();
			}
			// The status is read only after the whole file has been sent. An error status becomes
			// an IOException, which UploadTask reports through onError.
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			// This text is what onComplete receives for an upload.
			return HttpRequest.readText(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reports each new whole percent when the length is known.
	 */
	private static void copy(InputStream in, OutputStream out, long length, TransferListener listener) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		// Starting at -1 makes the first chunk report even 0%. Example: a length of 20000 with
		// reads of 8192, 8192 and 3616 reports 40, 81 and 100.
		int reported = -1;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			if (listener != null && length > 0) {
				// The multiplication is done in long, so done * 100 does not overflow on large
				// files.
				int percent = (int) (done * 100 / length);
				if (percent != reported) {
					reported = percent;
					listener.onProgress(percent);
				}
			}
		}
	}

	private static class DownloadTask implements Runnable {
		final String url;
		final String path;
		final TransferListener listener;

		DownloadTask(String url, String path, TransferListener listener) {
			this.url = url;
			this.path = path;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				fetch(url, path, listener);
			} catch (IOException e) {
				e.printStackTrace();
				// onError gets the exception's toString, e.g. "java.io.IOException: HTTP 404 "
				// followed by the address.
				listener.onError(e.toString());
				return;
			}
			// Reached only when fetch returned normally, so the path is already recorded.
			listener.onComplete(path);
		}
	}

	private static class UploadTask implements Runnable {
		final String path;
		final String url;
		final TransferListener listener;

		UploadTask(String path, String url, TransferListener listener) {
			this.path = path;
			this.url = url;
			this.listener = listener;
		}

		@Override
		public void run() {
			String reply;
			try {
				reply = send(path, url, listener);
			} catch (IOException e) {
				e.printStackTrace();
				listener.onError(e.toString());
				return;
			}
			// Reached only when send returned, i.e. the status was below 400.
			listener.onComplete(reply);
		}
	}
}
