/*
 * Robolectric tests of the chat's media flow, driving a signed-in Host and a Peer through ChatTest
 * helpers. The outgoing tests send gallery and camera pictures, camera videos, a picked file and a
 * held voice note, then check each against what the server queued for the peer. The incoming test
 * downloads, shows, plays and opens received media. ask triggers a chat menu entry and returns the
 * request it starts, Host.answer returns that request's result, and assertSent checks the count-th
 * queued message against its upload. MediaStoreStandIn keeps capture paths in a static list
 * indexed by entry id, so a test can write the file the camera app would write, and Microphone
 * fills the recording file when MediaRecorder stops.
 */
package com.calretix.imparty2;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.data.Storage;
import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.service.MessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calretix.imparty2.ChatTest.WAIT;
import static com.calretix.imparty2.ChatTest.at;
import static com.calretix.imparty2.ChatTest.icon;
import static com.calretix.imparty2.ChatTest.stored;
import static com.calretix.imparty2.ChatTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets bitmaps compress and decode for real. The tall 2000dp screen leaves room
 * for the list rows the third test counts as laid-out children. Microphone replaces
 * MediaRecorder's shadow in every test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaTest.Microphone.class, qualifiers = "w360dp-h2000dp")
public class MediaTest {

	/**
	 * Five sends in a fixed order, so the count given to assertSent is the running total queued
	 * for the peer: 1 gallery image, 2 camera image, 3 video, 4 file, 5 audio.
	 */
	@Test
	public void picturesVideoFileAndVoiceNoteAreUploadedThenSent() throws Exception {
		Host host = ChatTest.signIn("rosa@example.com");
		String rosa = host.server.uidOf("google", "rosa@example.com");
		Peer sol = Peer.signIn("facebook", "sol@example.com");
		sol.send(rosa, "s1", "hola");
		ActionBarActivity chat = ChatTest.openChat(host, sol.uid);
		// Capture requests get EXTRA_OUTPUT addresses from this provider, and
		// MediaStoreStandIn.file maps them back to paths.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// Every media source reports 3000 ms, which is where the "3000" in the video and audio
		// data comes from.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		File picture = jpeg(new File(host.app.getCacheDir(), "foto.jpg"), 40, 30);
		Host.Screen gallery = ask(host, chat, R.id.share_from_galery);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		host.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertSent(host, chat, sol, 1, "image");

		Host.Screen camera = ask(host, chat, R.id.share_from_camera);
		// Writes the photo where the camera request asked: the EXTRA_OUTPUT id indexes the path
		// MediaStoreStandIn recorded.
		jpeg(MediaStoreStandIn.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 800, 600);
		// Taking a picture takes the user a while (the app names its pictures by the second).
		long shot = System.currentTimeMillis() / 1000;
		// Spins until the epoch second moves past the one read before, giving up after 2000 ms.
		host.waitFor(() -> System.currentTimeMillis() / 1000 > shot, 2000);
		host.answer(camera, Activity.RESULT_OK, null);
		assertSent(host, chat, sol, 2, "image");

		Host.Screen video = ask(host, chat, R.id.share_video_camera);
		File movie = MediaStoreStandIn.file((Uri) video.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The clip is 150000 zero bytes; after upload only its bytes and length are compared.
		Files.write(movie.toPath(), new byte[150000]);
		// One frame at time 1 for this path gives the app a bitmap to encode as the video's
		// thumbnail.
		ShadowMediaMetadataRetriever.addFrame(movie.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		host.answer(video, Activity.RESULT_OK, null);
		// Video data is the duration, a colon, then the encoded thumbnail text.
		assertTrue(assertSent(host, chat, sol, 3, "video").getString("d").startsWith("3000:/9j/"));

		// A file in external storage for the in-app file browser to list.
		File notes = new File(Environment.getExternalStorageDirectory(), "notas.txt");
		Files.write(notes.toPath(), "apuntes".getBytes("UTF-8"));
		shadowOf(chat).clickMenuItem(R.id.action_file);
		assertTrue(host.waitFor(() -> host.top(FileBrowserActivity.class) != null, WAIT));
		ListView files = (ListView) host.top().findViewById(R.id.listView1);
		// Rows hold File objects, so equals matches the row by path; only that row is clicked.
		for (int i = 0; i < files.getCount(); i++) {
			if (files.getItemAtPosition(i).equals(notes)) files.performItemClick(null, i, i);
		}
		// Picking a file closes the browser and brings the chat back to the top.
		assertTrue(host.waitFor(() -> host.top() == chat, WAIT));
		assertEquals("notas.txt", assertSent(host, chat, sol, 4, "file").getString("d"));

		// A voice note: held on the send button while the input is empty.
		View record = ((View) chat.findViewById(R.id.message_edit).getParent()).findViewById(R.id.imageButton1);
		// ACTION_DOWN starts recording, which shows recod_layout in place of the input row.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(host.waitFor(() -> chat.findViewById(R.id.recod_layout).isShown(), WAIT));
		host.settle(700); // held for 0.7 s: the app drops holds under 0.5 s
		// On release Microphone.stop writes 4000 bytes to the output file, which is then uploaded,
		// and the input row is shown again.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(chat.findViewById(R.id.message_edit).isShown());
		// An audio payload's data is its duration in milliseconds as text.
		assertEquals("3000", assertSent(host, chat, sol, 5, "audio").getString("d"));
	}

	/**
	 * A camera result delivered to a chat recreated while the camera was open, then a video with
	 * no registered frame.
	 */
	@Test
	public void cameraResultsAreSentAfterTheChatIsRecreatedOrWithoutAFrame() throws Exception {
		Host host = ChatTest.signIn("vera@example.com");
		Peer walter = Peer.signIn("facebook", "walter@example.com");
		walter.send(host.server.uidOf("google", "vera@example.com"), "w1", "hola");
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Host.Screen camera = ask(host, ChatTest.openChat(host, walter.uid), R.id.share_from_camera);
		jpeg(MediaStoreStandIn.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 80, 60);
		// The chat is made anew (a rotation) while the camera app is open, for more than a second.
		long shot = System.currentTimeMillis() / 1000;
		// The requesting chat is recreated; afterwards camera.parent.activity() returns the new
		// instance, which must get the result.
		host.recreate(camera.parent);
		host.waitFor(() -> System.currentTimeMillis() / 1000 > shot, 2000);
		host.answer(camera, Activity.RESULT_OK, null);
		Activity chat = camera.parent.activity();
		assertSent(host, chat, walter, 1, "image");

		// A video with no frame to show is sent without a thumbnail.
		Host.Screen video = ask(host, chat, R.id.share_video_camera);
		// 1000 bytes and no addFrame for this path, so no frame can be read for a thumbnail.
		Files.write(MediaStoreStandIn.file((Uri) video.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), new byte[1000]);
		host.answer(video, Activity.RESULT_OK, null);
		// With no thumbnail nothing follows the colon: "3000:".
		assertEquals("3000:", assertSent(host, chat, walter, 2, "video").getString("d"));
	}

	/**
	 * Six messages from the peer reach the host before the chat opens. Each url is uploaded first,
	 * so downloads get real bytes back.
	 */
	@Test
	public void receivedMediaIsDownloadedShownPlayedAndOpened() throws Exception {
		Host host = ChatTest.signIn("tere@example.com");
		String tere = host.server.uidOf("google", "tere@example.com");
		Peer ulises = Peer.signIn("facebook", "ulises@example.com");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		byte[] photo = Files.readAllBytes(jpeg(new File(host.app.getCacheDir(), "p.jpg"), 300, 200).toPath());
		String thumbnail = AppUtils.encodeBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		// urls[2] serves both videos. urls[4] holds 20001 zero bytes against urls[1]'s 20000, so
		// the two voice notes upload under different md5 values.
		String[] urls = {upload(host, photo), upload(host, new byte[20000]), upload(host, new byte[30000]), upload(host, "informe".getBytes("UTF-8")), upload(host, new byte[20001])};
		ulises.send(tere, "u1", payload("image", urls[0], thumbnail, photo.length));
		stored(host, ulises.uid, 1);
		ulises.send(tere, "u2", payload("audio", urls[1], "3000", 20000));
		stored(host, ulises.uid, 2);
		ulises.send(tere, "u3", payload("video", urls[2], "3000:" + thumbnail, 30000));
		stored(host, ulises.uid, 3);
		ulises.send(tere, "u4", payload("file", urls[3], "informe.pdf", 7));
		stored(host, ulises.uid, 4);
		// A video whose data holds no thumbnail part.
		ulises.send(tere, "u5", payload("video", urls[2], "3000", 30000));
		// The sixth send has no stored call; the list wait below checks for all six.
		stored(host, ulises.uid, 5);
		ulises.send(tere, "u6", payload("audio", urls[4], "3000", 20001));
		ActionBarActivity chat = ChatTest.openChat(host, ulises.uid);
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		// Both the item count and the laid-out child count must reach 6, because at reads row
		// views.
		assertTrue(host.waitFor(() -> list.getCount() == 6 && list.getChildCount() == 6, WAIT));

		// A picture: its thumbnail and size until downloaded, then the picture itself.
		assertTrue(at(list, 0).findViewById(R.id.download).isShown());
		// Before download the row shows the 16-px thumbnail carried in the payload data.
		assertEquals(16, thumbnailBitmap(at(list, 0)).getWidth());
		assertEquals(AppUtils.formatBytes(photo.length), text(at(list, 0), R.id.recv_message));
		at(list, 0).findViewById(R.id.download).performClick();
		assertTrue(host.waitFor(() -> ((Message) list.getItemAtPosition(0)).progress == 100 && !at(list, 0).findViewById(R.id.download).isShown(), WAIT));
		// Once downloaded, the 300x200 picture is shown 150 px wide.
		assertEquals(150, thumbnailBitmap(at(list, 0)).getWidth());
		// The saved copy lives in Storage.imageDir under a name built from the md5 of its url.
		assertArrayEquals(photo, Files.readAllBytes(new File(Storage.imageDir, "IMPImage-ext-" + AppUtils.md5(urls[0])).toPath()));
		// Tapped, it opens in a picture viewer: the saved file's name has no extension to tell the type.
		at(list, 0).findViewById(R.id.media_image).performClick();
		host.step();
		// host.external records outgoing requests; the newest is the viewer intent.
		Intent view = host.external.get(host.external.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(Storage.imageDir, "IMPImage-ext-" + AppUtils.md5(urls[0]))), view.getData());
		assertEquals("image/*", view.getType());

		// A voice note: download, then play and stop.
		assertEquals("00:03", text(at(list, 1), R.id.audio_length));
		assertEquals(R.drawable.ic_download, icon(at(list, 1), R.id.imageButton1));
		at(list, 1).findViewById(R.id.imageButton1).performClick();
		// Downloading ends on the play icon; the next taps toggle stop and play.
		assertTrue(host.waitFor(() -> icon(at(list, 1), R.id.imageButton1) == R.drawable.ic_action_play, WAIT));
		at(list, 1).findViewById(R.id.imageButton1).performClick();
		assertTrue(host.waitFor(() -> icon(at(list, 1), R.id.imageButton1) == R.drawable.ic_action_stop, WAIT));
		at(list, 1).findViewById(R.id.imageButton1).performClick();
		assertTrue(host.waitFor(() -> icon(at(list, 1), R.id.imageButton1) == R.drawable.ic_action_play, WAIT));
		// Another voice note that can't be played, tapped while the first plays: the first plays again.
		at(list, 5).findViewById(R.id.imageButton1).performClick();
		assertTrue(host.waitFor(() -> icon(at(list, 5), R.id.imageButton1) == R.drawable.ic_action_play, WAIT));
		// The second note is downloaded first (play icon). Then its saved file is found from its
		// payload so it can be made unplayable.
		File broken = Storage.resolveMessageFile(((Message) list.getItemAtPosition(5)).getPayload());
		// ShadowMediaPlayer throws this IOException for that data source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("formato"));
		at(list, 1).findViewById(R.id.imageButton1).performClick();
		assertTrue(host.waitFor(() -> icon(at(list, 1), R.id.imageButton1) == R.drawable.ic_action_stop, WAIT));
		// Tapping the broken note and then the first leaves the first showing stop.
		at(list, 5).findViewById(R.id.imageButton1).performClick();
		at(list, 1).findViewById(R.id.imageButton1).performClick();
		assertTrue(host.waitFor(() -> icon(at(list, 1), R.id.imageButton1) == R.drawable.ic_action_stop, WAIT));

		// A video: downloaded, then played by the viewer.
		at(list, 2).findViewById(R.id.download).performClick();
		// For a video the download button turns into play once the file is saved.
		assertTrue(host.waitFor(() -> icon(at(list, 2), R.id.download) == R.drawable.ic_action_play, WAIT));
		at(list, 2).findViewById(R.id.download).performClick();
		host.step();
		Intent play = host.external.get(host.external.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The viewer gets a file whose bytes equal the 30000 uploaded.
		assertArrayEquals(new byte[30000], Files.readAllBytes(new File(play.getData().getPath()).toPath()));
		assertEquals("video/*", play.getType());

		// A file: its name, downloaded into the app's files, then opened.
		assertEquals("informe.pdf", text(at(list, 3), R.id.file_name));
		// The open button stays hidden until ImageButton01 has downloaded the file.
		assertFalse(at(list, 3).findViewById(R.id.button1).isShown());
		at(list, 3).findViewById(R.id.ImageButton01).performClick();
		assertTrue(host.waitFor(() -> at(list, 3).findViewById(R.id.button1).isShown(), WAIT));
		at(list, 3).findViewById(R.id.button1).performClick();
		host.step();
		Intent open = host.external.get(host.external.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File(Storage.fileDir, "informe.pdf")), open.getData());
		// The type here follows the file name's .pdf extension, unlike the extension-less image.
		assertEquals("application/pdf", open.getType());
	}

	/** Picks a menu entry of the chat that asks another app, and answers that request. */
	static Host.Screen ask(Host host, Activity chat, int item) {
		// Counts the requests before the click, so the wait sees only the new one.
		int before = host.external.size();
		shadowOf(chat).clickMenuItem(item);
		assertTrue(host.waitFor(() -> host.external.size() > before, WAIT));
		return host.external.get(host.external.size() - 1);
	}

	/**
	 * The count-th media message the peer got from the chat: its payload has the type, its address
	 * serves the bytes of the file the sender keeps, and the chat shows it sent after the upload.
	 */
	static JSONObject assertSent(Host host, Activity chat, Peer peer, int count, String type) throws Exception {
		// Waits for at least count pending messages; the list is 0-based, hence count - 1.
		assertTrue(host.waitFor(() -> host.server.pendingMessages(peer.uid).size() >= count, WAIT));
		Map<String, String> got = host.server.pendingMessages(peer.uid).get(count - 1);
		String id = got.get("_id");
		JSONObject sent = new JSONObject(got.get("message"));
		assertEquals(type, sent.getString("t"));
		// Found by id: the clock offset is in whole seconds, so a message received just before may be stamped after it.
		Message kept = kept(MessagingService.getInstance().getMessages(peer.uid), id);
		// The sender keeps a message whose text is JSON, with f holding the local file path.
		File local = new File(new JSONObject(kept.text).getString("f"));
		// The payload's url must serve exactly the local bytes, and s must equal the file length.
		assertArrayEquals(Files.readAllBytes(local.toPath()), get(sent.getString("f")));
		assertEquals(local.length(), sent.getLong("s"));
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		// The chat's row with the same id must reach status 1 with progress 100.
		assertTrue(host.waitFor(() -> {
			List<Message> shown = new ArrayList<Message>();
			for (int i = 0; i < list.getCount(); i++) shown.add((Message) list.getItemAtPosition(i));
			Message row = kept(shown, id);
			return row != null && row.status == 1 && row.progress == 100;
		}, WAIT));
		return sent;
	}

	static Message kept(List<Message> messages, String id) {
		for (Message m : messages) if (id.equals(m.id)) return m;
		return null;
	}

	static Bitmap thumbnailBitmap(View row) {
		// Assumes the thumbnail view holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.media_image_view)).getDrawable()).getBitmap();
	}

	static String payload(String type, String url, String data, long size) throws Exception {
		// Keys are t for type, f for url, d for data and s for size; for example ("audio", u,
		// "3000", 20000) gives t audio, f u, d "3000", s 20000.
		return new JSONObject().put("t", type).put("f", url).put("d", data).put("s", size).toString();
	}

	/** The peer's phone puts a file on the media server, as FileDownloader.upload does. */
	static String upload(Host host, byte[] bytes) throws Exception {
		StringBuilder md5 = new StringBuilder();
		// Lowercase hex md5, two digits per byte, sent as the md5 query parameter.
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b));
		String api = host.server.apiUrl();
		// Drops the last three characters of the api url, then appends /media/upload.php. The
		// reply JSON's url field is where the bytes are later served.
		HttpURLConnection http = (HttpURLConnection) new URL(api.substring(0, api.length() - 3) + "/media/upload.php?md5=" + md5).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = http.getOutputStream();
		out.write(bytes);
		out.close();
		return new JSONObject(new String(read(http.getInputStream()), "UTF-8")).getString("url");
	}

	static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Stops at the first non-positive read count; the stream is closed afterwards.
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	static File jpeg(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid fill of the given size, compressed at quality 90. mkdirs creates the parent
		// folder when it is missing.
		bitmap.eraseColor(Color.RED);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The device's microphone: what MediaRecorder records lands in its output file when it stops. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// The shadow stops first, then 4000 zero bytes go to the output path so there is a
			// non-empty file to upload. Write errors become IllegalStateException.
			super.stop();
			try {
				Files.write(new File(getOutputPath()).toPath(), new byte[4000]);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The device's media store, as far as the chat's captures reach it: a file address each entry. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static and never cleared: an entry's id is its index, so ids start at 0 and keep growing
		 * across tests in the same process.
		 */
		static final List<String> files = new ArrayList<String>();

		static File file(Uri entry) {
			// The uri's trailing id is the index into files.
			return new File(files.get((int) ContentUris.parseId(entry)));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/** scan_file, which Android calls for a capture's file:// address (targetSdkVersion < 30). */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Records arg under the external files table and returns the new uri in EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, entry(MediaStore.Files.getContentUri("external"), arg));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Records the DATA column path, so an inserted capture maps back to its file.
			return entry(uri, values.getAsString(MediaStore.MediaColumns.DATA));
		}

		private static Uri entry(Uri table, String path) {
			files.add(path);
			return ContentUris.withAppendedId(table, files.size() - 1);
		}

		/**
		 * Only inserts and scans are served; query, getType, update and delete answer null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}
}
