package com.calretix.imparty2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretix.imparty2.adapter.AccountAdapter;
import com.calretix.imparty2.client.AccountInfo;
import com.calretix.imparty2.data.ImageLoader;
import com.calretix.imparty2.fragment.ContactListFragment;
import com.calretix.imparty2.fragment.MessagesFragment;
import com.calretix.imparty2.service.MessagingService;
import com.calretix.imparty2.service.UpdatesManager;

/**
 * An activity representing a list of Contacts. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link MessagesActivity} representing item details. On tablets, the activity
 * presents the list of items and item details side-by-side using two vertical
 * panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link ContactListFragment} and the item details (if present) is a
 * {@link MessagesFragment}.
 * <p>
 * This activity also implements the required
 * {@link ContactListFragment.ContactSelectionListener} interface to listen for item selections.
 * 
 */
public class ContactListActivity extends ActionBarActivity implements ContactListFragment.ContactSelectionListener, MessagingService.BundleFilter {

	private DrawerLayout drawerLayout;
	private DrawerToggle drawerToggle;
	private View drawerView;
	private boolean twoPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!PrefsHelper.isLoggedIn(this)){
			startActivityForResult(new Intent(this,LoginActivity.class), 1);
		} else {
			Intent registrar = new Intent(this,MessagingService.class);
			registrar.putExtra("sync", true);
			startService(registrar);
		}

		setContentView(R.layout.activity_contact_list);

		// Show the Up button in the action bar.		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		setupDrawer(); 
		
		drawerToggle = new DrawerToggle(this, drawerLayout);
        drawerView = findViewById(R.id.drawer);
        drawerLayout.setDrawerListener(drawerToggle);
		
		if (findViewById(R.id.contact_detail_container) != null) {
			// If the detail container view is present, then the
			// activity should be in two-pane mode.
			twoPane = true;

			((ContactListFragment) getSupportFragmentManager().findFragmentById(R.id.contact_list)).setChoiceEnabled(true);
		}
		
		showLoading();
		MessagingService.addListener(this);
		
		UpdatesManager uMan = new UpdatesManager(this);
        if(uMan.isUpdateAvailable()){
            uMan.showUpdateDialog();
        }
		
	}
	
	private void setupDrawer() {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
		if(drawerToggle != null){
			drawerToggle.syncState();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1){ //Login
			if(resultCode == RESULT_OK){
                PrefsHelper.saveCredentials(this, data.getStringExtra("uid"), data.getStringExtra("token"));
                Intent registrar = new Intent(this,MessagingService.class);
                startService(registrar);
            } else {
				finish();
			}
		}
		if(requestCode == 2){ //Settings
			if(resultCode == RESULT_OK){
                if(data.hasExtra("logout")){
                    logout();
                }
            }
		}
		if(requestCode == 3){ // download imported contacts
			if(resultCode == RESULT_OK){
				String provider = data.getStringExtra("provider");
				String email = data.getStringExtra("username");
				String password = data.getStringExtra("hash");
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage("...");
				dialog.show();
				Thread contactFetchingThread = new Thread(new AddAccountTask(this, provider, email, password, dialog));
				contactFetchingThread.start();
			}
		}
		if(requestCode == 4){ // New chat activity		
			if(resultCode == RESULT_OK){
				onContactSelected(data.getStringExtra("uid"));
			} else if(resultCode == 10){ // TRY NEW ACCOUNT
				AppUtils.showProviderDialog(ContactListActivity.this, 3);				
			}
		}
	}
	
	/**
	 * Callback method from {@link ContactListFragment.ContactSelectionListener} indicating
	 * that the item with the given ID was selected.
	 */
	@Override
	public void onContactSelected(String uid) {
		if (twoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString("username", uid);
			MessagesFragment fragment = new MessagesFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(R.id.contact_detail_container, fragment).commit();
		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this, MessagesActivity.class);
			detailIntent.putExtra("username", uid);
			startActivity(detailIntent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if(item.getItemId() == android.R.id.home){
			if (drawerLayout.isDrawerOpen(drawerView)) {
                drawerLayout.closeDrawer(drawerView);
            } else {
                drawerLayout.openDrawer(drawerView);
            }
			result = true;
		} else {
			// Handle item selection
			if (item.getItemId() == R.id.action_settings) {
				startActivityForResult(new Intent(this, SettingsActivity.class), 2);
			}
			if (item.getItemId() == R.id.action_chat) {
				startActivityForResult(new Intent(this, PickContactActivity.class), 4);
			}
			if (item.getItemId() == R.id.action_group) {
				startActivity(new Intent(this, CreateGroupActivity.class));
			}
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

    void logout(){		
		PrefsHelper.clearCredentials(this);
		stopService(new Intent(this,MessagingService.class));
		startActivityForResult(new Intent(this, LoginActivity.class), 1);
	}

	@Override
	public boolean accept(Bundle bundle) {
		boolean handled = false;
		if(bundle.getInt("key",0) == 1 || bundle.getInt("key",0) == 16 ){		
			handled = true;
			if(MessagingService.getInstance().loginResult != null){
			    if(MessagingService.getInstance().loginResult.invalidSession){
			        logout();
			    } else {
			        showAccountPanel();
			    }
			} else if(bundle.getInt("key",0) != 16){
				showError("No data connection");
			}
		}
			
		return handled;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessagingService.removeListener(this);
		if(MessagingService.getInstance() != null){
			MessagingService.getInstance().sendPresence("offline");
		}
	}
	
	void showError(String text){
		findViewById(R.id.loading_info).setVisibility(View.GONE);
		findViewById(R.id.display_info).setVisibility(View.GONE);
		findViewById(R.id.display_error).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.error)).setText(text);
	}
	
	void showAccountPanel() {
		findViewById(R.id.loading_info).setVisibility(View.GONE);
		findViewById(R.id.display_info).setVisibility(View.VISIBLE);
		findViewById(R.id.display_error).setVisibility(View.GONE);
		AccountInfo data = MessagingService.getInstance().loginResult;
		((TextView) drawerView.findViewById(R.id.username)).setText(data.username);
		((TextView) drawerView.findViewById(R.id.textView2)).setText(data.description);
		((ImageButton) drawerView.findViewById(R.id.add_account)).setOnClickListener(new AddAccountClickListener(this));
		ListView accountsList = (ListView) drawerView.findViewById(R.id.accounts);
		AccountAdapter accountAdapter = new AccountAdapter(this, R.layout.item_account, data.accounts);
		accountsList.setAdapter(accountAdapter);		
		
		ImageLoader imageLoader = new ImageLoader();
		ImageView bigPhoto = (ImageView) drawerView.findViewById(R.id.imageView2);
		imageLoader.loadImage(data.avatar, bigPhoto);
		bigPhoto.setOnClickListener(new OpenProfileClickListener(this));
		
		accountsList.setOnItemClickListener(new AccountItemClickListener(this, data));
	}
	
	void showLoading(){
		findViewById(R.id.loading_info).setVisibility(View.VISIBLE);
		findViewById(R.id.display_info).setVisibility(View.GONE);
		findViewById(R.id.display_error).setVisibility(View.GONE);
	}
	
	private class DrawerToggle extends ActionBarDrawerToggle {

        public DrawerToggle(Activity activity, DrawerLayout drawerLayout) {
            super(activity, drawerLayout, R.drawable.ic_navigation_drawer, R.string.app_name, R.string.app_name);
        }

        @Override
        public void onDrawerClosed(View drawerView) {            
            invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
        };

        @Override
        public void onDrawerOpened(View drawerView) {
            ContactListActivity.this.getSupportActionBar().setTitle(getString(R.string.app_name));
        	invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
        }

    }
}
