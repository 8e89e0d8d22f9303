/*
 * Hosts a provider's web login page in a full-screen WebView, with subclasses supplying the page
 * address and a hook run on success. handleLoginResult turns a returned key-value map into the
 * activity result, passing provider, username, hash and expires back to the caller. The action
 * bar's home button walks back through the page history, and a reload item refreshes the page.
 */
package com.calretix.imparty2.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.calretix.imparty2.R;

import java.util.HashMap;

public abstract class GenericLogin extends ActionBarActivity {
    /**
     * When true, the options menu shows an indeterminate spinner instead of the reload item.
     */
    boolean loading = false;
	private WebView webView;
    abstract String getLoginUrl();
	
	@Override
	protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    // Opens the web icon store in the app's private "icons" directory.
	    WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
	    final GenericLoginWebViewClient wvcClient = new GenericLoginWebViewClient(this);
        webView = new WebView(this);
        webView.setWebChromeClient(new GenericLoginChromeClient(this));
        setContentView(webView);
        // JavaScript is enabled before the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(wvcClient);
        // A "no_user" intent extra adds "?mode=no_user" to the login address.
        if(getIntent().hasExtra("no_user")){
        	webView.loadUrl(getLoginUrl()+"?mode=no_user");
        }else{
        	webView.loadUrl(getLoginUrl());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

    abstract void onLoginResult(HashMap<String, String> values);

    /**
     * Returns a new bitmap enlarged by border on every side with a white background; a 48x48 icon
     * with border 2 becomes 52x52 with the icon at (2, 2).
     */
    final Bitmap addBorder(Bitmap icon, int border) {
		Bitmap b = Bitmap.createBitmap(icon.getWidth() + border * 2, icon.getHeight() + border * 2, icon.getConfig());
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		c.drawBitmap(icon, border, border, null);
		return b;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    // Dialog id 0 is an indeterminate loading dialog and id 1 an error alert; other ids fall
	    // to the superclass.
	    if (id == 0) {
	        final ProgressDialog progressDialog = new ProgressDialog(this);
	        progressDialog.setIndeterminate(true);
	        progressDialog.setMessage("Cargando...");
	        dialog = progressDialog;
	    } else if (id == 1) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("Se ha producido un error!");
	        builder.setPositiveButton(android.R.string.ok, null);
	        dialog = builder.create();
	    } else {
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
	    if (loading) {
	        MenuItem progressItem = menu.add("Loading...");
	        MenuItemCompat.setShowAsAction(progressItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
	        ProgressBar indeterminateProgressBar = new ProgressBar(this);
	        indeterminateProgressBar.setIndeterminate(true);
	        MenuItemCompat.setActionView(progressItem, indeterminateProgressBar);
	    } else {
	        MenuItem refreshItem = menu.add(0, R.id.action_refresh, 0, "Reload");
	        MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
	        refreshItem.setIcon(R.drawable.ic_action_refresh);
	    }
	    return true;
	}
	
	void handleLoginResult(HashMap<String, String> res){
		// Only "ok" in result counts as success; the subclass hook runs before the reply is built.
		if(res.get("result").equals("ok")){
			onLoginResult(res);
			
			Intent reply = new Intent();

			reply.putExtra("provider", res.get("provider"));
			reply.putExtra("username", res.get("username"));
			reply.putExtra("hash", res.get("hash"));
			reply.putExtra("expires", res.get("expires"));
			
			setResult(RESULT_OK, reply);
			finish();
		}else{
			// Any other outcome finishes with result code 2 and no data.
			setResult(2);
			finish();
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back in web history while possible and leaves the activity only from the first
        // page; every item is reported handled.
        if (item.getItemId() == android.R.id.home) {
        	if (webView.canGoBack()) {
    	        webView.goBack();
    	    } else {
    	        finish();
    	    }
        } else if (item.getItemId() == R.id.action_refresh) {
        	webView.reload();
        }
        return true;
    }
}
