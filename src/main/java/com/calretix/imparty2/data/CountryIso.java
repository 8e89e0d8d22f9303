/*
 * Brings a country code from TelephonyManager (lower case, or empty without a network) to the
 * upper-case ISO form of the country table.
 */
package com.calretix.imparty2.data;

import java.util.Locale;

public class CountryIso {

	private static final String DEFAULT = "ES";

	public static String normalize(String iso) {
		if (iso == null || iso.trim().length() == 0) return DEFAULT;
		return iso.trim().toUpperCase(Locale.US);
	}
}
