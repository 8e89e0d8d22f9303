/*
 * The device's phone book (the contacts provider), which Robolectric does not provide: it answers
 * the app's queries for e-mail addresses, phone numbers and the name behind a number from the
 * entries a run adds.
 */
package com.calretix.imparty2.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PhoneBook extends ContentProvider {

	/** Name and address (an e-mail address, a phone number, or null: a phone entry with no number) of each entry. */
	public static final List<String[]> entries = new ArrayList<String[]>();

	public static void add(String name, String address) {
		entries.add(new String[] {name, address});
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPathSegments().get(0);
		if (path.equals("phone_lookup")) {
			// As a phone matches numbers: the digits of one end with the other's (with or without the
			// country code); a lookup without digits, an e-mail address, finds nothing.
			MatrixCursor cursor = new MatrixCursor(projection);
			String wanted = uri.getLastPathSegment().replaceAll("[^0-9]", "");
			for (String[] entry : entries) {
				if (entry[1] == null) continue;
				String digits = entry[1].replaceAll("[^0-9]", "");
				if (!entry[1].contains("@") && !wanted.isEmpty() && !digits.isEmpty()
						&& (digits.endsWith(wanted) || wanted.endsWith(digits))) {
					cursor.addRow(new Object[] {entry[0]});
				}
			}
			return cursor;
		}
		boolean emails = uri.getLastPathSegment().equals("emails");
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < entries.size(); i++) {
			String[] entry = entries.get(i);
			if ((entry[1] != null && entry[1].contains("@")) == emails) {
				cursor.addRow(new Object[] {i + 1, entry[0], entry[1]});
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
