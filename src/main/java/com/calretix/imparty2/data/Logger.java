/*
 * Logging calls that do nothing: log and logText drop their input, and logFor only adds the class
 * name before calling log.
 */
package com.calretix.imparty2.data;

public class Logger {
	
	public static void log( String clazz, String message ) {
	}
	
	public static void logFor( Object src, String message ) {
		// getClass is called before the empty log, so a null src still throws
		// NullPointerException.
		log( src.getClass().getName(), message );
	}
	
	public static void logText( String text ) {
	}

}
