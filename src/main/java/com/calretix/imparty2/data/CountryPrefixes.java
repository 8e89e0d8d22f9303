/*
 * Rows of the country spinner, in the order of the country table: entries shows the name and
 * prefix, e.g. "España (+34)", and prefixes holds the bare calling code of the same row.
 */
package com.calretix.imparty2.data;

public class CountryPrefixes {

	public static final String[] entries = new String[CountryCodes.countries.length];
	public static final String[] prefixes = new String[CountryCodes.countries.length];

	static {
		for (int i = 0; i < CountryCodes.countries.length; i++) {
			entries[i] = CountryCodes.countries[i][1] + " (+" + CountryCodes.countries[i][2] + ")";
			prefixes[i] = CountryCodes.countries[i][2];
		}
	}

	/**
	 * Row of the country with that ISO code, or 0 when it is not in the table.
	 */
	public static int indexOf(String iso) {
		for (int i = 0; i < CountryCodes.countries.length; i++) {
			if (CountryCodes.countries[i][0].equals(iso)) return i;
		}
		return 0;
	}
}
