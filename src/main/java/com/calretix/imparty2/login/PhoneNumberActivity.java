/*
 * Registers a phone number by SMS: the user picks a country prefix, types a number and confirms
 * it. Confirming hands both to a register listener, and a successful response opens a two-minute
 * window stored in preferences. While the window lasts, the screen shows the waiting section, a
 * countdown ticks each second, and a receiver listens for the code broadcast. The user may also
 * type the code in, and verification runs on a separate thread behind a progress dialog.
 */
package com.calretix.imparty2.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calretix.imparty2.R;
import com.calretix.imparty2.client.ClientResponse;
import com.calretix.imparty2.data.CountryIso;
import com.calretix.imparty2.data.CountryPrefixes;

import java.util.Timer;

public class PhoneNumberActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * True once the SMS receiver has been registered, so onDestroy unregisters only then.
	 */
	boolean waitingForCode = false;
	BroadcastReceiver smsReceiver = new SmsCodeReceiver(this);

	void verifyCode(String code) {
        // Verification is skipped entirely once "registrated_phone" is already set in preferences.
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("registrated_phone", false)){
        	final ProgressDialog ringProgressDialog = new ProgressDialog(this);
        	ringProgressDialog.setTitle("Mensaje recibido");
        	ringProgressDialog.setMessage("Se esta generando un codigo de autoidentificacion...");
        	ringProgressDialog.show();
  
        	Thread clientThread = new Thread(new RegistrationVerifyTask(this, code, ringProgressDialog));
        	clientThread.start();
        }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        
        //Num telef
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country code picks the default prefix shown in the spinner.
        String iso = CountryIso.normalize(manager.getNetworkCountryIso());
        int defaultPrefixPos = CountryPrefixes.indexOf(iso);
        
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spiner_item, CountryPrefixes.entries);
        ((Spinner) findViewById(R.id.Spinner1)).setAdapter(adapter);
        ((Spinner) findViewById(R.id.Spinner1)).setSelection(defaultPrefixPos);
        
        ((Spinner) findViewById(R.id.Spinner1)).setOnItemSelectedListener(this);
        ((Button) findViewById(R.id.button)).setOnClickListener(this);
        ((Button) findViewById(R.id.button1)).setOnClickListener(this);
        ((Button) findViewById(R.id.button3)).setOnClickListener(this);
        updateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phone_number, menu);
        return true;
    }

	/**
	 * Shows the prefix at the same position as the picked spinner entry.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		((TextView) findViewById(R.id.textView4)).setText(CountryPrefixes.prefixes[pos]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button1){
			final String prefix = ((TextView) findViewById(R.id.textView4)).getText().toString();
			final String number = ((EditText) findViewById(R.id.editText1)).getText().toString();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Enviar SMS");
			// Shows the number as "+" followed by prefix and number for the user to confirm before
			// anything is sent.
			builder.setMessage("Se enviara un SMS de confirmacion a: \n\n+" + prefix + number);
			builder.setPositiveButton(android.R.string.ok, new RegisterClickListener(this, prefix, number));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.create().show();
			
		} else if (v.getId() == R.id.button3) {
			String code = ((EditText) findViewById(R.id.editText2)).getText().toString();
			// An empty code is ignored.
			if(code.length() > 0)
				verifyCode(code);
		} else if (v.getId() == R.id.button){
			updateViews();
		}
	}
	
	void handleResponse(ClientResponse response){
        if(response != null && response.success){
    	    // The response data is kept as a string under "registration_extra", and the expiry is
    	    // set 120,000 ms, two minutes, ahead.
    	    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("registration_extra", response.data.toString()).commit();
    	    saveExpiry(System.currentTimeMillis() + 120000L);
    	    
    	    updateViews();
        }else{
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("Se ha producido un problema al enviar el mensaje");
        	builder.setTitle("Validacion SMS");
        	builder.create().show();
        }
	}

	void startCountdown() {
		CountdownTimerTask countdownTask = new CountdownTimerTask(this);
        // The first tick runs at once, then every 1000 ms on the timer's own thread.
        new Timer().schedule(countdownTask, 0, 1000);
	}

	/**
	 * Posts the display update to the UI thread and returns whether the window is still open; an
	 * expiry of 0 means none is stored.
	 */
	boolean updateCountdown() {
		long expires = getExpiry();
		runOnUiThread(new CountdownUpdateRunnable(this, expires));
		return expires > 0 && expires > System.currentTimeMillis();
	}
	 
	 void updateViews(){
		long expires = getExpiry();
		
		// Example: an expiry saved 120,000 ms ago is now in the past, so the send section shows
		// again.
		if(expires > 0 && expires > System.currentTimeMillis()){
			findViewById(R.id.send_sms).setVisibility(View.GONE);
			findViewById(R.id.whait_sms).setVisibility(View.VISIBLE);
			
			startCountdown();
			updateCountdown();
			
			waitingForCode  = true;
			// Listens for the in-app action that the SMS receiver broadcasts with the extracted
			// code.
			registerReceiver(smsReceiver, new IntentFilter("com.calretix.imparty2.SMS_VERIFICATION"));
		}else{
			findViewById(R.id.send_sms).setVisibility(View.VISIBLE);
			findViewById(R.id.whait_sms).setVisibility(View.GONE);
		}
	 }

	 private long getExpiry() {
	 	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	 	return prefs.getLong("registration_expires", 0);
	 }
	 
	 void saveExpiry(long expires){
		 PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("registration_expires", expires).commit();
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(waitingForCode){
			// Unregistering a receiver that was never registered throws, hence the flag check.
			unregisterReceiver(smsReceiver);
		}
	}
}
