// Stand-in for Google Play services (not available here): the availability check the app makes.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** The stand-in is always installed, so this always answers SUCCESS. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
