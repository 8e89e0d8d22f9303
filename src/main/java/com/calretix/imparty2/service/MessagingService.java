/*
 * Runs the app's background messaging: it logs in with stored credentials, keeps the session
 * alive, registers for push (GCM or a JPush fallback), and sends, receives and stores messages,
 * contacts and accounts. Network work runs on new threads through small Runnable tasks, which call
 * back into shared fields such as the stores, sessionTime and loginResult. Results reach the UI as
 * Bundles tagged by an int under "key", posted on the service's Handler to static listeners.
 * Server calls that need a login first go through ensureSession, which logs in again when
 * sessionTime is zero or past the expiration setting.
 */
package com.calretix.imparty2.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calretix.json.JsonArray;
import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.ContactListActivity;
import com.calretix.imparty2.GcmBroadcastReceiver;
import com.calretix.imparty2.PrefsHelper;
import com.calretix.imparty2.R;
import com.calretix.imparty2.db.AccountTable;
import com.calretix.imparty2.db.AppDatabase;
import com.calretix.imparty2.db.ChatTable;
import com.calretix.imparty2.db.ContactTable;
import com.calretix.imparty2.client.AccountInfo;
import com.calretix.imparty2.client.ContactDetails;
import com.calretix.imparty2.client.FileDownloader;
import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.client.Settings2;
import com.calretix.imparty2.client.SyncAccount;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.data.CountryCodes;
import com.calretix.imparty2.data.Logger;
import com.calretix.imparty2.data.Message;
import com.calretix.imparty2.data.MessagePayload;
import com.calretix.imparty2.data.Storage;
import com.calretix.imparty2.data.Conversation;
import com.calretix.imparty2.push.PushDispatcher;
import com.calretix.imparty2.push.PushHelper;
import com.calretix.push.PushClient;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class MessagingService extends IntentService implements PushClient.Callback, PushDispatcher.PushListener {
	public interface BundleFilter {
		public boolean accept(Bundle bundle);
	}
	public interface ResultCallback<T> {
		public void onResult(T result);
	}
	/**
	 * Shared prebuilt status bundles, filled in the static block below; the same instances are
	 * posted every time they are dispatched.
	 */
	public static final Bundle pendingBundle = new Bundle();
	public static final Bundle finishBundle = new Bundle();
	public static final Bundle continueBundle = new Bundle();
	public static final Bundle errorBundle = new Bundle();
	public static final Bundle denyBundle = new Bundle();

	ContactTable contactStore = new ContactTable();
	ChatTable messageStore = new ChatTable();
	AccountTable accountStore = new AccountTable();
	/**
	 * Wall-clock millis of the last login made through ensureSession; zero means no session and
	 * forces a login on the next ensureSession.
	 */
	long sessionTime = 0;
	private Handler handler = new Handler();
	private boolean pending = false;
	/**
	 * True only while login() runs; volatile because ensureSession reads it on other threads to
	 * wait for a login already in progress.
	 */
	private volatile boolean loggingIn = false;

	static {
		// Key 1 carries login outcomes: error alone when the server gave no answer, error plus
		// deny for a refused login. Key 16 is the pending signal, and key 32 carries a finish
		// flag.
		errorBundle.putInt("key", 1);
		errorBundle.putBoolean("error", true);

		denyBundle.putInt("key", 1);
		denyBundle.putBoolean("error", true);
		denyBundle.putBoolean("deny", true);

		pendingBundle.putInt("key", 16);

		finishBundle.putInt("key", 32);
		finishBundle.putBoolean("finish", true);

		continueBundle.putInt("key", 32);
		continueBundle.putBoolean("finish", false);
	}

	/**
	 * Set by the constructor and cleared in onDestroy; static callers such as resetSession and
	 * addListener reach the service through it.
	 */
	private static MessagingService instance;
	PushClient pushClient;
	public AccountInfo loginResult;
	String username;
	String password;
	private long lastNotifyTime = 0;
	/**
	 * Local clock minus server clock in seconds, set at login and used by toLocalMillis.
	 */
	private int timeOffset;

	public MessagingService() {
		super("MessagingService");
		instance = this;
		Log.d("MessagingService", "MessagingService construct");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		AppDatabase.getInstance().close();
		Log.d("MessagingService", "onDestroy");
	}

	@Override
	public void onCreate() {
		Log.d("MessagingService", "onCreate");
		if (!PrefsHelper.isLoggedIn(this)) {
			try {
				throw new Exception("No login");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		super.onCreate();
		// Only a logged-in user gets the database, fresh credentials, a connection check and the
		// session listener; the update check runs either way.
		if (PrefsHelper.isLoggedIn(this)) {
			AppDatabase.open();
			// Clears sessionTime and the credential fields, which initCredentials refills, so the
			// next ensureSession logs in again.
			resetSession();
			dispatchBundle(pendingBundle);
			initCredentials();
			ServerApi.setSessionListener(new SessionResetCallback(this));
		}
		new UpdatesManager(this).checkForUpdates();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// GCM delivery is checked on every start. START_STICKY lets the system restart the service
		// with a null intent, which is why both paths test for null.
		handleGcmIntent(intent);
		if (intent != null && intent.getBooleanExtra("sync", false)) {
			// A sync request is ignored until some login has set sessionTime.
			if (PrefsHelper.isLoggedIn(this) && sessionTime != 0) {
				syncMessages();
			}
		}
		return START_STICKY;
	}

	public static MessagingService getInstance() {
		return instance;
	}

	static List<BundleFilter> listeners = new ArrayList<BundleFilter>();

	/**
	 * After registering, the pending bundle is posted again, so a listener added after startup
	 * also gets it.
	 */
	public static void addListener(BundleFilter listener) {
		listeners.add(listener);
		if (getInstance() != null) {
			getInstance().dispatchBundle(MessagingService.pendingBundle);
		}
	}

	public static void removeListener(BundleFilter l) {
		listeners.remove(l);
	}

	void dispatchBundle(Bundle b) {
		postBundle(b, null);
	}

	/**
	 * Posting through the Handler moves dispatch onto the looper of the thread that built the
	 * service, so worker threads can call this directly.
	 */
	void postBundle(Bundle b, ResultCallback<Boolean> cb) {
		handler.post(new MessageDispatchTask(this, b, cb));
	}

	/**
	 * The stored email becomes the username and the stored token the password; a
	 * ConnectionCheckTask thread is started afterwards.
	 */
	private void initCredentials() {
		username = PrefsHelper.getEmail(this);
		password = PrefsHelper.getToken(this);
		new Thread(new ConnectionCheckTask(this)).start();
	}

	@SuppressWarnings("deprecation")
	public void registerPush() {
		String pushRegId = "";
		String pushProtocol;
		if (!PushHelper.checkPlayServices(this) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_force_jpush", false)) {
			pushProtocol = "jpush";
			// An existing active client is reused; only its id is read again, from the cached
			// preference.
			if (pushClient == null || !pushClient.isActive()) {
				pushClient = new PushClient(System.getProperty("imparty.push_host", "push.messaging.example"));
				pushClient.setListener(this);
				pushRegId = getPushId();
				// The client connects only when an id is known, but the server is told about the
				// id either way, even if it is null.
				if (pushRegId != null) {
					pushClient.connect(pushRegId);
				}
			} else {
				pushRegId = getPushId();
			}
		} else {
			pushProtocol = "gcm";
			// GCM registration is tried at most twice, stopping at the first non-null id.
			for (int i = 0; i < 2; i++) {
				pushRegId = PushHelper.getRegistrationId(this);
				if (pushRegId != null) break;
			}
		}
		ServerApi.registerProtocol(pushRegId, pushProtocol, AppUtils.androidId(this), AppUtils.deviceName());
	}

	@SuppressWarnings("deprecation")
	private String getPushId() {
		String id = PreferenceManager.getDefaultSharedPreferences(this).getString("push_id", "");
		if (id.equals("")) {
			id = pushClient.getRegistrationAddress();
			if (id != null)
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString("push_id", id).commit();
		}
		return id;
	}

	/**
	 * Runs a blocking login with the stored credentials. A null result posts errorBundle and a
	 * failed result posts denyBundle. On success the token and session id are stored, push is
	 * registered, the clock offset and account list are refreshed, a key-1 result bundle is posted
	 * and a message sync starts. loggingIn is cleared on every path.
	 */
	public boolean login() {
		boolean ok = false;
		loggingIn = true;
		loginResult = ServerApi.login(username, password, AppUtils.androidId(this));
		if (loginResult == null) {
			dispatchBundle(errorBundle);
			loggingIn = false;
		} else if (loginResult.failed) {
			dispatchBundle(denyBundle);
			loggingIn = false;
		} else {
			ServerApi.setAuthToken(loginResult.token);
			Settings2.save(this, loginResult.sessionId);
			registerPush();
			// Example: a local clock of 1,000,000 s and a serverTime of 999,990 s give a
			// timeOffset of 10.
			timeOffset = (int) (System.currentTimeMillis() / 1000 - loginResult.serverTime);
			accountStore.replaceAccounts(loginResult.accounts);
			Bundle b = new Bundle();
			b.putInt("key", 1);
			b.putBoolean("result", true);
			dispatchBundle(b);
			syncMessages();
			ok = true;
			loggingIn = false;
		}
		return ok;
	}

	public boolean isLoggedIn() {
		return loginResult != null && !loginResult.failed;
	}

	public static void resetSession() {
		getInstance().sessionTime = 0;
		getInstance().username = "";
		getInstance().password = "";
	}

	private static int idCounter = 0;
	/**
	 * The same counter value starts the id and is hashed with the current millis, then
	 * incremented. The first call gives "0-" followed by the hash of "0@" plus the millis, and the
	 * next call starts with "1-".
	 */
	public static String generateId() {
		return (idCounter) + "-" + AppUtils.md5(idCounter++ + "@" + System.currentTimeMillis());
	}

	/**
	 * If a login is already running when this is called, it waits in 500 ms polls, at most 20
	 * counted polls (about ten seconds). Then, when the session is missing or expired, it reports
	 * that login's outcome instead of starting a second one. Otherwise it logs in itself when
	 * sessionTime is zero or older than session_expiration seconds (3600 means 3,600,000 ms), and
	 * it records the new sessionTime on success.
	 */
	public synchronized boolean ensureSession() {
		boolean ok = true;
		int timeout = 0;
		boolean needLogin = !loggingIn;
		while (loggingIn) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (loggingIn) timeout++;
			if (timeout == 20) break;
		}
		if (sessionTime == 0 || System.currentTimeMillis() - sessionTime > Settings2.get(this, "session_expiration") * 1000) {
			if (!needLogin) return !loggingIn && isLoggedIn();
			if (!login()) {
				ok = false;
			} else {
				sessionTime = System.currentTimeMillis();
			}
		}
		return ok;
	}

	/**
	 * Resends every stored message with status 0 in one request and applies the returned receipts.
	 */
	public void sendPendingMessages() {
		if (!ensureSession()) return;
		List<Message> messages = messageStore.queryChats("status = '0'");
		if (messages.size() > 0) {
			JsonArray results = ServerApi.sendMessages(messages);
			handleReceipts(results);
		}
	}

	public List<SyncAccount> getAccounts() {
		return accountStore.getAllAccounts();
	}

	public List<Conversation> getConversations() {
		// Builds one Conversation for each chat from getAllChats that has a contact; chats without
		// one are skipped.
		Message chat;
		List<Conversation> conversations = new ArrayList<Conversation>();
		List<Message> chats = messageStore.getAllChats();
		for (int i = 0; i < chats.size(); i++) {
			chat = chats.get(i);
			Conversation conversation = new Conversation();
			if (chat.contact != null) {
				conversation.contact = contactStore.getContactByUid(chat.contact);
				// Unknown senders get a placeholder contact that uses the uid as username and
				// name, with an empty avatar.
				if (conversation.contact == null) {
					conversation.contact = new Contact();
					conversation.contact.username = chat.contact;
					conversation.contact.uid = chat.contact;
					conversation.contact.name = chat.contact;
					conversation.contact.avatar = "";
				}
				conversation.lastMessage = chat;
				// The count is filled only for status 10; other conversations keep the
				// Conversation default.
				if (chat.status == 10) {
					conversation.count = messageStore.countPendingFrom(chat.contact);
				}
				conversations.add(conversation);
			}
		}
		return conversations;
	}

	public void updateAccount(SyncAccount account, boolean active) {
		accountStore.updateSync(account, active);
	}

	/**
	 * Runs RepeatingSendTask on a new Timer with the message bundle, marked refresh, under key 48.
	 * The first run is immediate and later runs come every intervalMillis; durationMillis is
	 * handed to the task.
	 */
	public void scheduleRefresh(Message m, int intervalMillis, int durationMillis) {
		Bundle b = m.toBundle();
		b.putInt("key", 48);
		b.putBoolean("refresh", true);
		Timer timer = new Timer();
		timer.schedule(new RepeatingSendTask(this, b, durationMillis), 0, intervalMillis);
	}

	/**
	 * A progress of -1 is posted before the download starts, and ProgressBundleListener gets that
	 * same bundle. Files already on disk are opened instead.
	 */
	public void downloadMedia(Message m) {
		MessagePayload payload = m.getPayload();
		if (!FileDownloader.isDownloaded(payload.file)) {
			Log.d("MessagingService", "Downloading file: " + payload.data);
			Bundle b = new Bundle(m.toBundle());
			b.putInt("key", 48);
			b.putInt("progress", -1);
			dispatchBundle(b);
			FileDownloader.download(payload.file, Storage.resolveMessageFile(payload).getAbsolutePath(), new ProgressBundleListener(this, b));
		} else {
			FileDownloader.open(payload.file);
		}
	}

	/**
	 * Each media type packs its extra data into one string: the image thumbnail hash, the audio
	 * duration, the file name, or the video milliseconds and thumbnail hash joined by a colon.
	 */
	public void sendImage(String to, String path) {
		sendMediaAsync(to, path, "image", AppUtils.imageThumbnailHash(path));
	}

	public void sendAudio(String to, String path, int dur) {
		sendMediaAsync(to, path, "audio", dur + "");
	}

	public void sendFile(String to, File file) {
		sendMediaAsync(to, file.getAbsolutePath(), "file", file.getName());
	}

	public void sendVideo(String to, String path, int milliseconds) {
		sendMediaAsync(to, path, "video", milliseconds + ":" + AppUtils.videoThumbnailHash(path));
	}

	public void sendMediaAsync(String to, String path, String type, String data) {
		new Thread(new FileUploadTask(this, type, path, data, to)).start();
	}

	public void sendText(final String to, final String text) {
		new Thread(new SendTextTask(this, to, text)).start();
	}

	/**
	 * Stores the message locally with status 0 and a new id, and posts it before sending. If no
	 * session can be made, the message stays at status 0, where sendPendingMessages picks it up.
	 */
	final void queueMessage(final String to, final String text) {
		final String id = generateId();
		final Message chat = messageStore.addChat(to, text, System.currentTimeMillis(), id, 0);
		Bundle b = new Bundle();
		b.putInt("key", 48);
		b.putAll(chat.toBundle());
		dispatchBundle(b);
		sendMessageToServer(chat);
	}

	void sendMessageToServer(Message m) {
		if (!ensureSession()) return;
		JsonArray response = ServerApi.sendMessage(m);
		handleReceipts(response);
	}

	public void acknowledge(String from, String id) {
		if (!ensureSession()) return;
		ServerApi.markDelivered(from, id);
	}

	/**
	 * Each receipt's id becomes status 1 when result is true and 20 otherwise. A malformed receipt
	 * is logged and skipped, and a null array does nothing.
	 */
	private void handleReceipts(JsonArray receipts) {
		if (receipts != null) for (int i = 0;i<receipts.length();i++) {
			try {
				JsonObject receipt = receipts.getJsonObject(i);
				if (receipt.getBoolean("result")) {
					updateMessageStatus(receipt.getString("id"), 1);
				} else {
					updateMessageStatus(receipt.getString("id"), 20);
				}
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unknown ids are ignored; otherwise the store is updated and the full message is posted under
	 * key 48.
	 */
	void updateMessageStatus(String id, int status) {
		Message m = messageStore.getChatById(id);
		if (m != null) {
			m.status = status;
			messageStore.updateStatus(id, status);
			Bundle b = new Bundle();
			b.putInt("key", 48);
			b.putAll(m.toBundle());
			dispatchBundle(b);
		}
	}

	public List<Contact> getContacts() {
		// The synced accounts, plus one extra SyncAccount named contacts, are passed on with the
		// show_joined preference, which defaults to true.
		List<SyncAccount> accounts = accountStore.getSyncedAccounts();
		SyncAccount manual = new SyncAccount();
		manual.account = "contacts";
		accounts.add(manual);
		SharedPreferences prefs = getSharedPreferences("imparty", Context.MODE_PRIVATE);
		boolean showJoined = prefs.getBoolean("show_joined", true);
		return contactStore.getContactsForAccounts(accounts, showJoined);
	}

	public String getCountryCode() {
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// Uses the network's country ISO code as reported by TelephonyManager.
		return CountryCodes.fromIso(telephonyManager.getNetworkCountryIso());
	}

	boolean contactsLoading = false;

	/**
	 * Starts a sync only while contactsLoading is unset and returns whether it started one; this
	 * method never clears the flag.
	 */
	public boolean startContactSync() {
		if (!contactsLoading) {
			contactsLoading = true;
			new Thread(new ContactsSyncTask(this)).start();
			return true;
		}
		return false;
	}

	public Contact findContact(String username) {
		return contactStore.getContactByUid(username);
	}

	public List<Message> getMessages(String uid) {
		return messageStore.getChatsWithContact(uid);
	}

	final String decodeContent(String content, String enc) {
		if (enc != null) {
			if (enc.equals("url")) {
				return URLDecoder.decode(content);
			} else if (enc.equals("ex1")) {
				password.getBytes();
			}
		}
		return content;
	}

	@Override
	public void onMessage(Bundle extras) {
		notifyClients(extras);
	}

	public void deleteMessages(final String id) {
		messageStore.deleteById(id);
	}

	public void sendPresence(final String presence) {
		sendPresence(presence, "");
	}

	public void sendPresence(final String presence, String to) {
		new Thread(new PresenceTask(this, presence, to)).start();
	}

	public void archiveMessages(String uid) {
		messageStore.deleteByContact(uid);
	}

	/**
	 * Copies the stored contact's avatar, name, presence and last seen into a ContactDetails;
	 * status is not copied.
	 */
	public ContactDetails buildContactInfo(String username) {
		Contact contact = contactStore.getContactByUid(username);
		ContactDetails details = new ContactDetails();
		details.avatar = contact.avatar;
		details.name = contact.name;
		details.presence = contact.presence;
		details.lastSeen = contact.lastSeen;
		return details;
	}

	public void loadContactInfo(final String uid) {
		new Thread(new ContactInfoTask(this, uid)).start();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("MessagingService", "handle intent!");
	}

	/**
	 * Adds the login offset to a server timestamp in seconds and returns millis; with an offset of
	 * 10, a server time of 995 gives 1,005,000.
	 */
	public long toLocalMillis(long time) {
		return (this.timeOffset + time) * 1000;
	}

	private void syncMessages() {
		new Thread(new PendingSyncTask(this)).start();
	}

	public void markMessagesRead(String contact) {
		// Only when some message changed is the notification refreshed, without sound, and an
		// empty key-48 bundle posted.
		if (messageStore.markPendingRead(contact)) {
			updateNotification(false);
			Bundle bundle = new Bundle();
			bundle.putInt("key", 48);
			dispatchBundle(bundle);
		}
	}

	private void handleGcmIntent(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
				// Only plain GCM messages are handled; other message types are ignored.
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				} else if ("gcm".equals(messageType)) {
					// Plain GCM messages go both to the PushMessageHandler thread and to
					// PushDispatcher, the same pair onData uses for JPush.
					notifyClients(extras);
					PushDispatcher.dispatch(this, extras);
				}
			}
			if (extras != null) {
				Log.d("MessagingService", "Received: " + extras.toString() + " Message type: " + messageType);
			} else {
				Log.d("MessagingService", "Received null message!");
			}
			// Called for every non-null intent, including ones without extras.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}


	private void notifyClients(Bundle extras) {
		new Thread(new PushMessageHandler(this, extras)).start();
	}

	/**
	 * Calls within 1.5 s of the previous one are dropped, and the timestamp moves even when
	 * nothing ends up shown. With pending messages, notification 100 lists one line for each
	 * pending chat from an unblocked contact; if all are blocked, nothing is posted or cancelled.
	 * With none pending, notification 100 is cancelled.
	 */
	void updateNotification(boolean notifySound) {
		if (System.currentTimeMillis() - lastNotifyTime < 1500) return;
		lastNotifyTime = System.currentTimeMillis();
		Intent intent = new Intent(this, ContactListActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		int messageCount = this.messageStore.countPending();
		if (messageCount > 0) {
			int contactCount = this.messageStore.countPendingContacts();
			String body = "";
			String msgTicker = "";
			List<Message> pending = this.messageStore.getPendingChats();
			for(Message m : pending) {
				if (PrefsHelper.isBlocked(this, m.contact)) continue;
				String text = m.display + ": " + m.getPreview(this, 0);
				// The ticker ends up as the last listed line.
				msgTicker = text;
				body += text + "\n";
			}
			if (body.equals("")) return;
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle("IMParty");
			builder.setContentText("Nuevos mensajes");
			builder.setTicker(msgTicker);
			builder.setSubText(messageCount + " mensajes sin leer de " + contactCount + " usuarios");
			builder.setSmallIcon(R.drawable.ic_notification);
			builder.setContentIntent(pendingIntent);
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(body);
			builder.setStyle(style);
			if (notifySound)
				builder.setDefaults(Notification.DEFAULT_ALL);

			Notification notification = builder.build();
			NotificationManager notif = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notif.notify(100, notification);
		} else {
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(100);
		}
	}

	public void accountChanged(SyncAccount acc) {

	}

	@Override
	public void onData(String data) {
		Logger.logText("onPush: " + data);
		Bundle bundle = new Bundle();
		String key;
		Object value;
		try {
			JsonObject json = new JsonObject(data);
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				key = it.next();
				value = json.get(key);
				bundle.putString(key, String.valueOf(value));
			}
		} catch (JsonException e) {
			e.printStackTrace();
			return;
		}
		onMessage(bundle);
		PushDispatcher.dispatch(this, bundle);
	}

	@Override
	public void onStatus(String status) {
		Log.d("JPush", status);
	}

	public void setProfileName(String name) {
		new Thread(new ProfileNameTask(this, name)).start();
	}

	public void setProfileStatus(String status) {
		new Thread(new ProfileStatusTask(this, status)).start();
	}
}
