/*
 * Shows remote images in ImageViews and the action bar. It checks a static in-memory map first,
 * then a file cache on external storage named by the URL's MD5, then downloads. Memory hits are
 * applied at once; misses start an AsyncTask that runs fetchBitmap in the background and sets the
 * result on the UI thread. BitmapCache owns both cache layers and builds the directory tree when
 * first used.
 */
package com.calretix.imparty2.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.R;
import com.calretix.imparty2.client.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoader {
	private Handler handler = new Handler();

	public void loadImage(String url, ImageView v) {

		// Cancel a load already running on this view, so it can't paint over this image later
		if (v.getTag() instanceof LoadingDrawable) {
			((LoadingDrawable) v.getTag()).cancelLoad();
		}

		if (BitmapCache.getMemory(url) != null) {
			// Load from memory cache
			v.setImageBitmap(BitmapCache.getMemory(url));
		} else {
			// The view shows the default loading resource while the task runs, and keeps the load
			// in its tag; the task keeps only a weak reference to the view.
			LoadingDrawable load = new LoadingDrawable();

			v.setTag(load);
			v.setImageResource(R.drawable.ic_default_loading);

			load.startLoad(url, v);
		}

	}

	/**
	 * Loads an icon for the ActionBar
	 */
	public void loadActionBarIcon(String url, ActionBar bar) {
		// Memory-cached
		if (BitmapCache.getMemory(url) != null) {
			bar.setIcon(new BitmapDrawable(BitmapCache.getMemory(url)));
		} else {
			// Check if there is a cached file...
			new ActionBarIconTask(bar).execute(url);
		}
	}

	/**
	 * Returns null when the file is missing or decoding runs out of memory; BitmapFactory also
	 * yields null for data it cannot decode.
	 */
	private static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			FileInputStream fis = new FileInputStream(f);

			b = BitmapFactory.decodeStream(fis, null, o);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Blocking, because it may read disk or download, so the tasks call it off the UI thread. A
	 * download writes straight into the cache file, so a later miss finds it on disk.
	 */
	public static Bitmap fetchBitmap(String url) {
		File f = BitmapCache.cacheFile(url);
		Bitmap b = BitmapCache.getMemory(url);

		// Only a memory miss reaches disk or network. The result, even null, is then stored, and
		// since a null entry reads as a miss, the URL is tried again next time.
		if (b == null) {
			if (f.exists()) {
				b = decodeFile(f);
			} else if (FileDownloader.download(url, f.getAbsolutePath())) {
				b = decodeFile(f);
			}

			// Save to memory
			BitmapCache.putMemory(url, b);
		}
		return b;
	}

	class LoadingDrawable extends ColorDrawable {
		ImageViewTask loadTask;

		public void startLoad(String url, ImageView iv) {
			loadTask = new ImageViewTask(iv);
			loadTask.execute(url);

		}

		public void cancelLoad() {
			loadTask.cancel(true);
		}
	}

	public class ImageViewTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Weak, so a pending load does not keep a closed screen's view alive; showBitmap skips the
		 * update when the view or the bitmap is gone.
		 */
		WeakReference<ImageView> viewRef;

		public ImageViewTask(ImageView imageView) {
			this.viewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			return fetchBitmap(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		protected void showBitmap(Bitmap bitmap) {
			if (bitmap != null && viewRef.get() != null) {
				viewRef.get().setImageBitmap(bitmap);
			}
		}

	}

	public class ActionBarIconTask extends AsyncTask<String, Void, Drawable> {

		ActionBar actionBar;

		public ActionBarIconTask(ActionBar bar) {
			actionBar = bar;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			return loadDrawable(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {

			showDrawable(result);
		}

		protected Drawable loadDrawable(String... urls) {
			Drawable d = null;
			Bitmap b = fetchBitmap(urls[0]);
			if (b != null) {
				d = new BitmapDrawable(b);
			}
			return d;
		}

		protected void showDrawable(Drawable drawable) {
			if (drawable != null) {
				actionBar.setIcon(drawable);
			}
		}
	}

	public static class BitmapCache {
		/**
		 * Static and never pruned here; clearCache removes files on disk but not these entries.
		 */
		private static HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
		public static File cacheDir;

		static {

			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(Environment.getExternalStorageDirectory(),
						"Android/data/imparty/cache");
			} else {
				cacheDir = new File(Environment.getExternalStorageDirectory(),
						"Android/data/imparty/cache");
			}

			// Create parent structure (if not exists)
			new File(Environment.getExternalStorageDirectory(), "Android")
					.mkdirs();
			new File(Environment.getExternalStorageDirectory(), "Android/data")
					.mkdirs();
			new File(Environment.getExternalStorageDirectory(),
					"Android/data/imparty").mkdirs();
			new File(Environment.getExternalStorageDirectory(),
					"Android/data/imparty/cache").mkdirs();

		}

		/**
		 * The first two hex characters of the digest name a subdirectory, so a digest starting
		 * "ab" lands in cache/ab under its full digest. mkdirs runs on every call so the folder
		 * exists before any write.
		 */
		public static File cacheFile(String url) {
			String md5 = AppUtils.md5(url);

			File parent = new File(cacheDir, md5.substring(0, 2));
			parent.mkdirs();

			return new File(parent, md5);
		}

		public static void saveBitmap(Bitmap bitmap, String url) {
			try {
				FileOutputStream fos = new FileOutputStream(cacheFile(url));

				// Always re-encodes as JPEG at quality 100, whatever the source format, so
				// transparency is lost.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public static Bitmap loadFromDisk(String url) {
			return decodeFile(cacheFile(url));
		}

		public static synchronized void putMemory(String url, Bitmap bitmap) {
			memoryCache.put(url, bitmap);
		}

		public static synchronized Bitmap getMemory(String url) {
			return memoryCache.get(url);
		}

		public static void clearCache() {
			// Deletes the whole directory tree on disk; bitmaps already in the memory map stay
			// there.
			AppUtils.deleteRecursive(cacheDir);
		}
	}
}
