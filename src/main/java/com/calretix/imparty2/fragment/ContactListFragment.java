/*
 * Lists recent conversations loaded by MessagingService.getConversations on a background
 * LoadContactsTask and shown through a MessageListAdapter. The fragment listens to
 * MessagingService bundles from onActivityCreated until onDestroyView, and reloads whenever key
 * 16, 1, 48 or 49 arrives while the user is logged in. A tap either passes the contact uid to the
 * host's ContactSelectionListener or, while an action mode is open, toggles that row's selection.
 * The action mode archives the selected conversations and then reloads.
 */
package com.calretix.imparty2.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.calretix.imparty2.PrefsHelper;
import com.calretix.imparty2.R;
import com.calretix.imparty2.adapter.MessageListAdapter;
import com.calretix.imparty2.data.Contact;
import com.calretix.imparty2.data.Conversation;
import com.calretix.imparty2.service.MessagingService;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment showing the recent conversations.
 * <p>
 * Activities containing this fragment MUST implement the
 * {@link ContactSelectionListener} interface.
 */
public class ContactListFragment extends ListFragment implements MessagingService.BundleFilter {

	/**
	 * Not static, so it reads and writes the fragment's contacts and list.
	 */
	public class LoadContactsTask extends AsyncTask<Void, Void, List<Conversation>> {

		@Override
		protected List<Conversation> doInBackground(Void... params) {
			return loadContacts(params);
		}

		protected List<Conversation> loadContacts(Void... params) {
			return MessagingService.getInstance().getConversations();
		}

		@Override
		protected void onPostExecute(List<Conversation> result) {
			onContactsLoaded(result);
		}

		protected void onContactsLoaded(List<Conversation> result) {
			// Results arriving after the fragment is no longer visible are dropped without
			// touching the list.
			if (isVisible()) {
				if (result != null) {
					// Keeping the result means a later onActivityCreated reuses it and shows the
					// list at once.
					contacts = result;
					((MessageListAdapter) getListAdapter()).setAll(result);
					// An empty but non-null result shows the "start chatting" text; null shows the
					// failure text.
					setEmptyText("Comienza a chatear para ver las conversaciones");
				} else {
					setEmptyText("No se han podido cargar los chats recientes");
				}
				setListShown(true);
			}
			super.onPostExecute(result);
		}
	}

	public interface ContactSelectionListener {
		public void onContactSelected(String id);
	}

	private static ContactSelectionListener defaultListener = new EmptyContactListener();

	private ContactSelectionListener listener = defaultListener;

	private int activatedPosition = ListView.INVALID_POSITION;

	boolean multiSelect = false;

	ActionMode actionMode;
	List<Conversation> contacts;
	MessageListAdapter adapter;

	@Override
	public void onPause() {
		super.onPause();
		// Any open action mode is finished when the fragment pauses.
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On first creation the list stays hidden until a load completes; a retained list is shown
		// at once.
		if (contacts == null) {
			contacts = new ArrayList<Conversation>();
			setListShown(false);
		} else {
			setListShown(true);
		}

		adapter = new MessageListAdapter(getActivity(),
				R.layout.item_recent, contacts);

		setListAdapter(adapter);

		// Paired with removeListener in onDestroyView.
		MessagingService.addListener(this);

		getListView().setOnItemLongClickListener(new ContactLongClickListener(this));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MessagingService.removeListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Enforces the host contract stated in the class comment by failing at attach time.
		if (!(activity instanceof ContactSelectionListener)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		listener = (ContactSelectionListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener = defaultListener;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// Without an action mode a tap opens the conversation; inside one it only toggles
		// selection.
		if (actionMode == null) {
			Contact item = ((Conversation) getListAdapter().getItem(position)).contact;
			listener.onContactSelected(item.uid);
		} else {
			adapter.toggleSelection(position);
			actionMode.invalidate();
		}
	}

	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a real position is saved, so restoring never checks INVALID_POSITION.
		if (activatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
		}
	}

	public void setChoiceEnabled(boolean enabled) {
		getListView().setChoiceMode(
				enabled ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the previously activated row instead of checking a new one.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	final class ContactActionModeCallback implements ActionMode.Callback {
		/**
		 * The leading space plus the separator in onPrepareActionMode gives, for two rows, "2  Chat"
		 * with two spaces.
		 */
		private String title = " Chat";

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			adapter.enterSelectionMode();
			actionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			menu.clear();

			mode.setTitle(adapter.getSelectedCount() + " " + title);

			((ActionBarActivity) getActivity()).getMenuInflater().inflate(
					R.menu.contacts_edit, menu);

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_remove:
				for (Integer pos : adapter
						.getSelectedPositions()) {
					// Each selected conversation is archived by its contact uid; a fresh
					// LoadContactsTask then rebuilds the list.
					MessagingService.getInstance().archiveMessages(
							adapter.getItem(pos).contact.uid);
				}
				new LoadContactsTask().execute((Void) null);
				actionMode.finish();
				return true;
			default:
				break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			adapter.clearSelection();
			actionMode = null;
		}
	}

	@Override
	public boolean accept(Bundle data) {
		// Any of these keys triggers a reload, but only while logged in. Key 16 also sets the
		// presence to "online".
		if (data.getInt("key") == 16
				|| data.getInt("key") == 1
				|| data.getInt("key") == 48
				|| data.getInt("key") == 49) {
			if (PrefsHelper.isLoggedIn(getActivity())) {
				new LoadContactsTask().execute((Void) null);
				if (data.getInt("key") == 16) {
					MessagingService.getInstance().sendPresence("online");
				}
			}
		}
		// Always returns false, whether or not a reload started.
		return false;
	}
}
