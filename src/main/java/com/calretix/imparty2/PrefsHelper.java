/*
 * Stores login credentials and per-user block deadlines in the private "imparty" SharedPreferences
 * file. Writes use commit(), so they are saved by the time the call returns.
 */
package com.calretix.imparty2;

import android.content.Context;

public class PrefsHelper {

	/**
	 * Counts as logged in only when both email and token are non-empty. A missing key reads as "".
	 */
	public static boolean isLoggedIn(Context ctx) {
		String email = ctx.getSharedPreferences("imparty",
				Context.MODE_PRIVATE).getString("email", "");
		String token = ctx.getSharedPreferences("imparty",
				Context.MODE_PRIVATE).getString("token", "");
		return !email.equals("") && !token.equals("");
	}
	
	public static String getEmail(Context ctx){
		return ctx.getSharedPreferences("imparty",
				Context.MODE_PRIVATE).getString("email", "");
	}
	
	public static String getToken(Context ctx){
		return ctx.getSharedPreferences("imparty",
				Context.MODE_PRIVATE).getString("token", "");
	}
	
	public static void saveCredentials(Context ctx,String email,String token){
		ctx.getSharedPreferences("imparty", Context.MODE_PRIVATE)
		.edit()
		.putString("email", email)
		.putString("token", token)
		.commit();
	}
	
	public static void clearCredentials(Context ctx){
		ctx.getSharedPreferences("imparty", Context.MODE_PRIVATE)
		.edit()
		.remove("email")
		.remove("token")
		.commit();
	}
	
	/**
	 * until is an epoch time in milliseconds, stored under the key "block_" plus the username.
	 */
	public static void setBlockedUntil(Context ctx,String username,long until){
		ctx.getSharedPreferences("imparty", Context.MODE_PRIVATE)
		.edit()
		.putLong("block_"+username, until)
		.commit();
	}
	
	public static boolean isBlocked(Context ctx,String username){
		long until = ctx.getSharedPreferences("imparty", Context.MODE_PRIVATE)
		.getLong("block_"+username,0);
		
		// A missing key reads as 0 and means not blocked. Otherwise the user is blocked only while
		// the current time is before until, so an expired entry stops blocking without being
		// removed.
		return until==0? false:System.currentTimeMillis()<until;
	}
}
