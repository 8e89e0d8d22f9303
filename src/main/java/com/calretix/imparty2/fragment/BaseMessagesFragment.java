/*
 * Base chat screen for a single conversation, named by the username argument. It shows messages in
 * a list stacked from the bottom and sends typed text, gallery or camera photos, recorded video,
 * chosen files and content shared into the app. It registers as a MessagingService BundleFilter
 * from onActivityCreated until onDestroy and reacts by key: 16 reloads the conversation, 48 adds
 * messages and 49 passes contact details on. Subclasses supply the adapter, loading, parsing and
 * text sending. Media pickers use request codes 1, 2, 11 and 20, and their results are handled in
 * onActivityResult.
 */
package com.calretix.imparty2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.ChatInfoActivity;
import com.calretix.imparty2.FileBrowserActivity;
import com.calretix.imparty2.R;
import com.calretix.imparty2.adapter.MessageAdapter;
import com.calretix.imparty2.adapter.ObjectListAdapter;
import com.calretix.imparty2.client.ContactDetails;
import com.calretix.imparty2.data.BitmapUtils;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.data.ImageLoader;
import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.data.Storage;
import com.calretix.imparty2.service.MessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMessagesFragment<T extends Message> extends
		Fragment implements View.OnClickListener, MessagingService.BundleFilter {
	/**
	 * The conversation partner, taken from the arguments; it stays null if the key is absent.
	 */
	String username;

	/**
	 * True only between onResume and onPause. While it is true, a message arriving for this chat
	 * also triggers markMessagesRead(username).
	 */
	boolean resumed = false;
	/**
	 * Guards startRecording against starting a second AudioRecordTask; resetRecordingUi clears it.
	 */
	boolean recording = false;
	boolean recordingCancelled = false;

	MessageAdapter<T> adapter;
	ListView listView;
	EditText messageInput;

	ImageButton sendButton;

	/**
	 * Filled on a key 16 bundle; it is null when findContact finds nothing.
	 */
	Contact chat;

	/**
	 * Holds the active multi-select action mode, or null when none is open.
	 */
	ActionMode actionMode;

	/**
	 * Called at most once, lazily, through getAdapter.
	 */
	protected abstract MessageAdapter<T> createAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		if (getArguments().containsKey("username")) {
			username = getArguments().getString("username");
		}
		// The camera app may outlive this fragment: its output files are found again on return.
		if (savedInstanceState != null) {
			cameraFile = (File) savedInstanceState.getSerializable("camera_file");
			videoFile = (File) savedInstanceState.getSerializable("video_file");
		}

		setHasOptionsMenu(true);
	}

	/**
	 * Lazy creation lets accept and onCreateView share one adapter instance, whichever runs first.
	 */
	private MessageAdapter<T> getAdapter() {
		if (adapter == null) {
			adapter = createAdapter();
		}
		return adapter;
	}

	/**
	 * Set when the camera is launched and read back for request code 2, so the capture result can
	 * be found.
	 */
	private File cameraFile;
	private File videoFile;

	void playSound(int id) {
		MediaPlayer player = MediaPlayer.create(getActivity(), id);
		player.setOnCompletionListener(mp -> mp.release());
		player.start();
	}

	/**
	 * Loads a scaled bitmap from the Uri, re-encodes it as JPEG at quality 100 into a new storage
	 * file and sends that path. On IOException it only shows a short Spanish toast.
	 */
	private void sendImage(Uri imageUri) {
		try {
			Bitmap bitmap = BitmapUtils.loadScaledBitmap(getActivity(), imageUri);
			File imageFile = Storage.newImageFile();

			FileOutputStream fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			MessagingService.getInstance().sendImage(username,
					imageFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "No se ha podido preparar la foto",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Request codes map to flows: 1 gallery image, 2 camera photo, 11 video capture, 20 file
		// browser.
		if (requestCode == 1) {
			sendImage(data.getData());
		} else if (requestCode == 2) {
			if (cameraFile.exists()) {
				// The camera file is decoded scaled (argument 600) and re-saved as a new JPEG. The
				// original capture is deleted only after the copy is written, so a failure keeps
				// it.
				Bitmap bitmap = BitmapUtils.decodeScaledFile(
						cameraFile.getAbsolutePath(), 600);

				File imageFile = Storage.newImageFile();
				try {
					FileOutputStream fos = new FileOutputStream(imageFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();

					cameraFile.delete();

					MessagingService.getInstance().sendImage(username,
							imageFile.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "No se ha podido preparar la foto",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == 11) {
			if (videoFile.exists()) {
				MediaPlayer player = MediaPlayer.create(getActivity(),
						Uri.fromFile(videoFile));
				// MediaPlayer.getDuration reports milliseconds, the unit sendVideo takes.
				int milliseconds = player.getDuration();
				// The player is created only to read the duration, so it is released at once.
				player.release();

				MessagingService.getInstance().sendVideo(username,
						videoFile.getAbsolutePath(), milliseconds);
			}
		} else if (requestCode == 20) {
			// FileBrowserActivity returns the chosen path in the "file" extra.
			MessagingService.getInstance().sendFile(username,
					new File(data.getStringExtra("file")));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates with the activity's inflater rather than the one passed in.
		getActivity().getMenuInflater().inflate(R.menu.messages, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_info) {
			startActivity(new Intent(getActivity(), ChatInfoActivity.class)
					.putExtras(getArguments()));
			return true;
		}
		// Item ids differ, so at most one branch matches; handled gallery and camera picks still
		// fall through to super.
		if (item.getItemId() == R.id.share_from_galery) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
		}
		if (item.getItemId() == R.id.share_from_camera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraFile = Storage.newImageFile();
			// The camera app is told to write the full-size image to cameraFile, which
			// onActivityResult reads.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, 2);
		}
		if (item.getItemId() == R.id.share_video_camera) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			videoFile = Storage.newVideoFile();

			// The video is first inserted into MediaStore with its DATA pointing at videoFile. The
			// returned content Uri is then given as the capture output, and onActivityResult
			// checks videoFile.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.TITLE, "IMParty Video");
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());

			Uri videoUri = getActivity().getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

			// EXTRA_VIDEO_QUALITY 0 asks for low quality, to keep files small.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

			startActivityForResult(intent, 11);
		} else if (item.getItemId() == R.id.action_silent) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// MuteDurationListener receives the picked index, 0 to 3, for 1 hour, 8 hours, 1 day
			// or 1 week.
			builder.setItems(new CharSequence[] { "1 Hora", "8 Horas",
					"1 dia", "1 semana" }, new MuteDurationListener(this));
			builder.setTitle("Silenciar");
			AlertDialog dialog = builder.create();
			dialog.show();
		} else if (item.getItemId() == R.id.action_file) {
			Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
			startActivityForResult(intent, 20);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The listener is registered here but removed in onDestroy, not onDestroyView, so it
		// outlives the view.
		MessagingService.addListener(this);

		// messageInput and sendButton already exist here, because onCreateView runs before
		// onActivityCreated.
		updateSendButton();
		resetRecordingUi();

		// hide recording layout
		getActivity().findViewById(R.id.recod_layout)
				.setVisibility(View.GONE);

		// Content shared into the app is sent straight to this chat: plain text through sendText,
		// one or more images through sendImage. Other types are ignored.
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Only on first creation: a recreated screen has sent them already.
		if (savedInstanceState == null && Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				String sharedText = intent
						.getStringExtra(Intent.EXTRA_TEXT);
				sendText(username, sharedText);
			} else if (type.startsWith("image/")) {
				Uri imageUri = (Uri) intent
						.getParcelableExtra(Intent.EXTRA_STREAM);
				sendImage(imageUri);
			}
		} else if (savedInstanceState == null && Intent.ACTION_SEND_MULTIPLE.equals(action)
				&& type != null) {
			if (type.startsWith("image/")) {
				ArrayList<Uri> imageUris = intent
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (imageUris != null) {
					for (Uri uri : imageUris) {
						sendImage(uri);
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("camera_file", cameraFile);
		outState.putSerializable("video_file", videoFile);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		MessagingService.removeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.activity_messages,
				container, false);

		// Assigns through getAdapter so that an adapter already filled by accept is kept.
		adapter = getAdapter();

		listView = (ListView) view.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		// Normal transcript mode scrolls to new rows only when the list is already at the bottom.
		// Stacking from the bottom anchors short chats to the input.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		listView.setStackFromBottom(true);

		listView.setOnItemLongClickListener(new MessageLongClickListener(this));
		listView.setOnItemClickListener(new MessageClickListener(this));

		sendButton = (ImageButton) view.findViewById(R.id.imageButton1);
		sendButton.setOnClickListener(this);

		messageInput = (EditText) view.findViewById(R.id.message_edit);
		messageInput.setOnEditorActionListener(new SendOnEnterListener(this));
		messageInput.addTextChangedListener(new TypingTextWatcher(this));

		// The send button has both a click listener for sending and a touch listener for
		// recording.
		sendButton.setOnTouchListener(new RecordTouchListener(this));

		return view;
	}

	/**
	 * Shows the record icon for empty input and the send icon otherwise.
	 */
	final void updateSendButton() {
		if (messageInput.getText().length() == 0) {
			sendButton.setImageResource(R.drawable.ic_action_record_light);
		} else {
			sendButton.setImageResource(R.drawable.ic_action_send_light);
		}
	}

	public abstract List<T> loadMessages(String username);

	@Override
	public boolean accept(Bundle data) {
		if (data.getInt("key") == 16) {
			chat = MessagingService.getInstance().findContact(username);
			if (chat != null) {
				((ActionBarActivity) getActivity()).getSupportActionBar()
						.setTitle(chat.name);
			} else {
				((ActionBarActivity) getActivity()).getSupportActionBar()
						.setTitle(username);
			}

			// Replaces the list with a fresh load, then calls markMessagesRead and requests contact
			// info for this chat.
			getAdapter().setAll(loadMessages(username));

			MessagingService.getInstance().markMessagesRead(username);

			MessagingService.getInstance().loadContactInfo(username);

			return true;
		} else if (data.getInt("key") == 48) {
			if (data.containsKey("contact")) {
				if (data.getBoolean("refresh", false)) {
					getAdapter().notifyDataSetChanged();
					return true;
				}

				// When "contact" is present and this is not a refresh, "status" must be a numeric
				// string; otherwise parseInt throws NumberFormatException.
				int status = Integer.parseInt(data
						.getString("status"));
				// Only messages for this chat are appended, and only when status is none of 1, 2
				// and 20 (updates of a message already shown) and there is no "progress" key.
				// Other bundles for this chat that carry "_id" go to updateMessage instead.
				if (data.getString("contact").equals(username)
						&& status != 2
						&& status != 1
						&& status != 20
						&& !data.containsKey("progress")) {
					getAdapter().add(parseMessage(data));

					// When paused, the message is still appended, but accept falls through and
					// returns false.
					if (resumed) {
						MessagingService.getInstance().markMessagesRead(username);
						return true;
					}
				} else if (data.getString("contact").equals(
						username)
						&& data.containsKey("_id")) {
					updateMessage(getAdapter(), data);
					return true;
				}
			}
		} else if (data.getInt("key") == 49) {
			// Contact details are handled only when they concern this chat's username.
			if (data.getString("username").equals(username)) {
				showContactDetails(ContactDetails.fromBundle(data));
			}
		}
		return false;
	}

	public abstract void showContactDetails(ContactDetails details);

	public abstract void updateMessage(ObjectListAdapter<T> list, Bundle data);

	public abstract T parseMessage(Bundle data);

	@Override
	public void onClick(View view) {
		// An empty input does nothing on click; recording goes through the touch listener instead.
		if (messageInput.getText().length() > 0) {
			sendInputText();
		}
	}

	public abstract void sendText(String username, String text);

	final void sendInputText() {
		if (messageInput.getText().length() > 0) {
			sendText(username, messageInput.getText().toString());
		}
		// The input is cleared even when nothing was sent.
		messageInput.setText("");
	}

	final void startRecording() {
		// Repeated calls while a recording runs are ignored; the start sound plays only once.
		if (recording) {
			return;
		}
		this.playSound(R.raw.record_start);

		recording = true;
		// AudioRecordTask runs on its own thread, off the UI thread.
		new Thread(new AudioRecordTask(this)).start();
	}

	final void resetRecordingUi() {
		getActivity().findViewById(R.id.recod_layout)
				.setVisibility(View.GONE);
		getActivity().findViewById(R.id.message_edit)
				.setVisibility(View.VISIBLE);

		// The "online" presence is sent only when isGroupAddress is false for this username.
		if (!AppUtils.isGroupAddress(username)) {
			MessagingService.getInstance().sendPresence(
					"online", username);
		}

		recording = false;
	}

	/**
	 * onCreateActionMode enters the adapter's multi mode and stores the mode, and onPrepareActionMode
	 * rebuilds the menu with a count title. onDestroyActionMode undoes both.
	 */
	final class ActionModeCallback implements ActionMode.Callback {
		private String title = "Mensaje";

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			adapter.enterMultiMode();
			actionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			menu.clear();

			// For example, three selected rows give "3 Mensaje".
			mode.setTitle(adapter.getSelectedCount() + " " + title);

			getActivity().getMenuInflater().inflate(R.menu.messages_edit, menu);

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_remove:
				// Each selected message is deleted by id, and then the whole list is reloaded
				// rather than removing rows one by one.
				for (Integer pos : adapter.getSelectedItems()) {
					MessagingService
							.getInstance()
							.deleteMessages(adapter.getItem(pos).id);
				}
				getAdapter().setAll(loadMessages(username));
				actionMode.finish();
				return true;
			case R.id.action_copy:

				String textToCopy = "";
				for (Integer pos : adapter.getSelectedItems()) {
					// Every text gets a trailing newline, so selecting "hola" and "adios" copies
					// "hola\nadios\n".
					textToCopy += adapter.getItem(pos).getChatText()
							+ "\n";
				}
				// Before Honeycomb only the older android.text ClipboardManager exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(textToCopy);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("IMParty",
							textToCopy);
					clipboard.setPrimaryClip(clip);
				}
				actionMode.finish();
				return true;
			default:
				break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			adapter.exitMultiMode();
			actionMode = null;
		}
	}

	/**
	 * Rebuilds the participant strip from scratch, one 100×100 pixel ImageView with 10 pixel
	 * margins per avatar. Each ImageView's image is loaded through a single shared ImageLoader.
	 */
	public void showParticipants(String[] avatars) {
		ImageLoader loader = new ImageLoader();

		LinearLayout participantsLayout = (LinearLayout) getActivity()
				.findViewById(R.id.participants);
		participantsLayout.removeAllViews();

		for (int i = 0; i < avatars.length; i++) {
			ImageView view = new ImageView(getActivity());
			view.setBackgroundResource(R.drawable.shadow);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
			lp.setMargins(10, 10, 10, 10);

			loader.loadImage(avatars[i], view);

			participantsLayout.addView(view, lp);
		}
	}

	/**
	 * Posts through runOnUiThread, so it may be called from any thread.
	 */
	void showToast(String message) {
		getActivity().runOnUiThread(new ToastTask(this, message));
	}

	public void showTimeAgo(long timestamp) {
		long now = System.currentTimeMillis();
		// The difference is in milliseconds; for example, a timestamp 90,000 ms old passes 90000
		// to formatDuration.
		long diff = now - timestamp;
		showRecordTime(AppUtils.formatDuration(diff));
	}

	public void showRecordTime(String time) {
		// Posted to the UI thread, so background callers can use it.
		getActivity().runOnUiThread(new RecordLayoutTask(this, time));
	}
}
