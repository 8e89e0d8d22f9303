/*
 * Extracts a verification code from incoming SMS messages while a registration window is stored,
 * and rebroadcasts it as an in-app intent with a "code" extra. Each message part in the "pdus"
 * extra is handled on its own.
 */
package com.calretix.imparty2.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SMSBroadcastReceiver", "Intent recieved: " + intent.getAction());

        if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String msgBody = msgs[i].getMessageBody();
                    
                    long expires = PreferenceManager.getDefaultSharedPreferences(context).getLong("registration_expires", 0);
        			// Any stored expiry above 0 counts; whether it has passed is not checked here.
        			if(expires > 0){
        				// Join the digit groups of the message into the verification code
        				String digits = "";
        		        // Collects digit runs that end at a non-word character or the end of the
        		        // text, then drops every non-digit. Example: "Code 123-456" yields "123-"
        		        // and "456", giving "123456"; digits followed by a letter, as in "12x",
        		        // are skipped.
        		        Matcher matcher = Pattern.compile("\\d+(\\W|$)").matcher(msgBody);
        		        while (matcher.find())
        		        	digits += matcher.group();
                    	
                    	String code = digits.replaceAll("\\D", "");
                    	Intent verification = new Intent("com.calretix.imparty2.SMS_VERIFICATION");
                    	verification.putExtra("code", code);
                    	context.sendBroadcast(verification);
                        // Stops lower-priority receivers from getting this SMS when the broadcast
                        // is ordered.
                        abortBroadcast();
                    }
                }
            }
        }
    }
}
