/*
 * Routes one incoming push payload. A payload whose type is "update" starts an update check. Every
 * non-null PushListener in the shared static list then receives the same Bundle. Each listener
 * call is wrapped, so one failing listener does not stop the rest.
 */
package com.calretix.imparty2.push;

import android.content.Context;
import android.os.Bundle;

import com.calretix.imparty2.service.UpdatesManager;

import java.util.ArrayList;
import java.util.List;

public class PushDispatcher {
	private static final List<PushListener> listeners = new ArrayList<PushDispatcher.PushListener>();

	public static void dispatch(Context context, Bundle data) {
		// Every payload must carry a "type" string, because equals is called on it directly.
		if (data.getString("type").equals("update")) {
			handleUpdate(context, data.getString("url"),
					data.getString("version"));
		}

		for (PushListener listener : listeners) {
			if (listener != null) {
				try {
					listener.onMessage(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void handleUpdate(Context context, String url, String version) {
		new UpdatesManager(context).checkForUpdates();
	}

	public interface PushListener {
		void onMessage(Bundle data);
	}
}
