/*
 * Does Android's part for the app's start and its tests under Robolectric, and no more: it starts
 * the stand-in chat service from stubs/ and points the app's address settings at it, launches
 * activities as the system would (one on top of the other, results handed back to the one that
 * asked), creates the services the app starts and stops, and lets the main looper and the app's
 * own threads run. Intents for other apps (gallery, camera, viewers) are kept in `external`, to be
 * answered by hand. The phone book is PhoneBook. It can print the visible texts of the screen and write a PNG of it.
 */
package com.calretix.imparty2.launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.acra.ACRA;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ChatServer;

import static org.robolectric.Shadows.shadowOf;

public class Host {

	/** An activity on the stack, or an intent for another app, with whom it answers to. */
	public static class Screen {
		public final Intent intent;
		public final int requestCode;
		public final Screen parent;
		ActivityController<? extends Activity> controller;

		Screen(Intent intent, int requestCode, Screen parent) {
			this.intent = intent;
			this.requestCode = requestCode;
			this.parent = parent;
		}

		public Activity activity() {
			return controller.get();
		}
	}

	public final ChatServer server;
	public final Application app;
	public final List<Screen> stack = new ArrayList<Screen>();
	public final List<Screen> external = new ArrayList<Screen>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private int startId = 0;

	public Host() {
		server = ChatServer.start();
		server.applySettings();
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		// The crash server can't be had here: a crash in an app thread is printed, not reported.
		ACRA.getErrorReporter().setEnabled(false);
		// The app as installed is signed; the update check looks for its certificate.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("3082016a30820113a003020102")};
	}

	/** Launches an activity of the app as the launcher would, and lets the app settle. */
	public <T extends Activity> T launch(Class<T> activity) {
		open(new Intent(app, activity), -1, null);
		settle(300);
		return top(activity);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	public <T extends Activity> T top(Class<T> activity) {
		Activity top = top();
		return activity.isInstance(top) ? activity.cast(top) : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> service) {
		for (ServiceController<? extends Service> controller : services) {
			if (service.isInstance(controller.get())) return (T) controller.get();
		}
		return null;
	}

	/** Hands an answer to an intent that another app would have handled. */
	public void answer(Screen request, int resultCode, Intent data) {
		external.remove(request);
		shadowOf(request.parent.activity()).receiveResult(request.intent, resultCode, data);
		step();
	}

	/** Makes the screen's activity anew from its saved state, as Android does after a rotation. */
	public void recreate(Screen screen) {
		screen.controller.recreate();
		step();
	}

	/** Lets the app run for about that long. */
	public void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Lets the app run until the condition holds; false if it did not within the time. */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			sleep(10);
		}
	}

	/** One round of what Android does between the app's own steps. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication system = shadowOf(app);
		Intent intent;
		while ((intent = system.getNextStoppedService()) != null) {
			stopService(intent);
		}
		while ((intent = system.getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = system.getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult forResult = system.peekNextStartedActivityForResult();
			int requestCode = -1;
			if (forResult != null && forResult.intent == intent) {
				system.getNextStartedActivityForResult();
				requestCode = forResult.requestCode;
			}
			open(intent, requestCode, stack.isEmpty() ? null : stack.get(stack.size() - 1));
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).activity().isFinishing()) {
				close(stack.get(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open(Intent intent, int requestCode, Screen parent) {
		Screen screen = new Screen(intent, requestCode, parent);
		Class<? extends Activity> activity = appClass(intent, Activity.class);
		if (activity == null) {
			external.add(screen);
			return;
		}
		if (parent != null && !parent.activity().isFinishing()) {
			parent.controller.pause();
		}
		stack.add(screen);
		screen.controller = Robolectric.buildActivity(activity, intent).setup();
		if (parent != null && !parent.activity().isFinishing()) {
			parent.controller.stop();
		}
	}

	private void close(Screen screen) {
		Activity activity = screen.activity();
		boolean onTop = activity == top();
		stack.remove(screen);
		screen.controller.pause();
		Screen parent = screen.parent;
		if (parent != null && stack.contains(parent) && !parent.activity().isFinishing()) {
			if (onTop) parent.controller.restart();
			if (screen.requestCode >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(parent.activity()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
			}
			if (onTop) parent.controller.resume();
		}
		screen.controller.stop().destroy();
	}

	private void startService(Intent intent) {
		Class<? extends Service> service = appClass(intent, Service.class);
		if (service == null) return;
		ServiceController<? extends Service> controller = null;
		for (ServiceController<? extends Service> running : services) {
			if (service.isInstance(running.get())) controller = running;
		}
		if (controller == null) {
			controller = Robolectric.buildService(service, intent).create();
			services.add(controller);
		}
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(Intent intent) {
		Class<? extends Service> service = appClass(intent, Service.class);
		for (ServiceController<? extends Service> running : new ArrayList<ServiceController<? extends Service>>(services)) {
			if (service != null && service.isInstance(running.get())) {
				running.destroy();
				services.remove(running);
			}
		}
	}

	private <T> Class<? extends T> appClass(Intent intent, Class<T> kind) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			return null;
		}
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (ClassCastException e) {
			return null;
		}
	}

	/** The dialogs now showing, the latest last. */
	public List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) showing.add(dialog);
		}
		return showing;
	}

	/** The texts a person sees: the top activity's, then each dialog's, one per line. */
	public String screenText() {
		StringBuilder out = new StringBuilder();
		Activity top = top();
		if (top != null) {
			out.append("[").append(top.getClass().getSimpleName()).append("]\n");
			texts(top.getWindow().getDecorView(), out);
		}
		for (Dialog dialog : dialogs()) {
			out.append("[dialog]\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) out.append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
		}
	}

	/** Draws the top activity, and the latest dialog over it, into a PNG file. */
	public void writePng(File file) throws IOException {
		View root = top().getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		List<Dialog> dialogs = dialogs();
		if (!dialogs.isEmpty()) {
			View dialog = dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
			canvas.drawARGB(120, 0, 0, 0);
			canvas.save();
			canvas.translate((width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
