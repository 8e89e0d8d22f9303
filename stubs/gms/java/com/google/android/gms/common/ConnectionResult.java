// Stand-in for Google Play services (not available here): only the result code the app checks.
package com.google.android.gms.common;

public class ConnectionResult {

	/** The connection succeeded: Play services are present and usable. */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
