package com.calretix.imparty2.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SMSBroadcastReceiver", "Intent recieved: " + intent.getAction());

        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String msgBody = msgs[i].getMessageBody();
                    
                    long expires = PreferenceManager.getDefaultSharedPreferences(context).getLong("registration_expires", 0);
        			if(expires > 0){
        				// Join the digit groups of the message into the verification code
        				String msg = "";
        		        Matcher matcher = Pattern.compile("\\d+(\\W|$)").matcher(msgBody);
        		        while (matcher.find())
        		        	msg += matcher.group();
                    	
                    	String code = msg.replaceAll("\\D", "");
                    	Intent iv = new Intent("com.calretix.imparty2.SMS_VERIFICATION");
                    	iv.putExtra("code", code);
                    	context.sendBroadcast(iv);
                        abortBroadcast();
                    }
                }
            }
        }
    }
}
