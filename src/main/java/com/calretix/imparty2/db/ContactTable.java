/*
 * Keeps contacts from every linked account in SQLite table "contacts", matched mostly by uid.
 * saveContacts and updateContactPresence update an existing uid row or insert a new one,
 * readContact maps rows back and, for phonebook contacts, takes the current name from the device
 * address book. getContactsForAccounts gathers rows per account and orders joined contacts first,
 * alphabetically within each group.
 */
package com.calretix.imparty2.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calretix.imparty2.Application;
import com.calretix.imparty2.client.SyncAccount;
import com.calretix.imparty2.data.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactTable extends DatabaseTable {

	/**
	 * A HashMap, so the columns are iterated in no fixed order.
	 */
	private static final HashMap<String,String> columns = new HashMap<String, String>();
	
	static {
		columns.put("_id","TEXT PRIMARY KEY");
		columns.put("username","TEXT");
		columns.put("uid","TEXT");
		columns.put("name","TEXT");
		columns.put("avatar","TEXT");
		columns.put("provider","TEXT");
		columns.put("account","TEXT");
		columns.put("presence","TEXT");
		columns.put("status","TEXT");
		columns.put("lastseen","INTEGER");
        columns.put("joined", "INTEGER");
	}
	
	@Override
	String getTableName() {
		return "contacts";
	}

	@Override
	void onCreate(SQLiteDatabase db) {
		createTable(db, columns);
	}

	/**
	 * Recreates the table empty; all stored contacts are discarded.
	 */
	@Override
	void onUpgrade(SQLiteDatabase db, int version) {
		AppDatabase.dropTable(db, getTableName());
		onCreate(db);
	}

    /**
     * Returns the first row with this uid, or null.
     */
    public Contact getContactByUid( String uid ) {

        Contact contact = null;
        String query = "SELECT * FROM contacts WHERE uid = ?";
        Cursor cursor = getDatabase().getDatabase().rawQuery(query, new String[] { String.valueOf(uid) });
        if( cursor.moveToNext() ) {
            contact = readContact( cursor );
            cursor.close();
        }
        else {
            cursor.close();
        }
        return contact;
    }

	/**
	 * A null list does nothing. A uid of "-1" is always inserted as a new row, so several such
	 * contacts can coexist; any other uid updates every row with that uid and inserts only when
	 * none matched. No _id is set on either path.
	 */
	public void saveContacts( List<Contact> contacts, String account ) {
		
		if( contacts != null ) {
			
			for( Contact contact : contacts ) {
								
				ContentValues values = new ContentValues();				
				values.put("uid", contact.uid );
				values.put("username", contact.username );
				values.put("avatar", contact.avatar );
				values.put("name", contact.name );
				values.put("provider", contact.provider );
                values.put("joined", contact.joinedService );
				values.put("account", account );
				
				if (contact.uid.equals("-1")) {
                    getDatabase().getDatabase().insert(getTableName(), null, values);

                }
				else {
					int updated = getDatabase().getDatabase().update(getTableName(), values, "uid = ?",
							new String[] { String.valueOf(contact.uid) });
					if( updated == 0) {
						getDatabase().getDatabase().insert(getTableName(), null, values);
					}					
				}				
			}		
		}		
	}
	
	/**
	 * Writes provider and account as empty strings, so getContactsForAccounts, which filters by
	 * account, returns this row only for an account named "", and readContact does no phonebook
	 * name lookup for it.
	 */
	public void insertPhonebookContact( String uid, String phonenumber, String name, String avatar ) {
		
		ContentValues values = new ContentValues();				
		values.put("uid", uid );
		values.put("username", phonenumber );
		values.put("avatar", avatar );
		values.put("name", name );
		values.put("provider", "");
        values.put("joined", 1 );
		values.put("account", "" );

		getDatabase().getDatabase().insert(getTableName(), null, values);
		
	}
	
	public void deleteByAccountProvider( String account, String provider ) {
		getDatabase().getDatabase().delete(getTableName(), "account = ? AND provider = ?",
				new String[] { String.valueOf(account), String.valueOf(provider) });
	}
	
	public void deleteByAccount( String account ) {
		getDatabase().getDatabase().delete(getTableName(), "account = ?", new String[] { String.valueOf(account) });
	}

	/**
	 * A contact stored under two of the given accounts appears once for each.
	 */
	public List<Contact> getContactsForAccounts( List<SyncAccount> activeAccts, boolean joinedOnly ) {
		
		List<Contact> out = new ArrayList<Contact>();
		
		for( SyncAccount acct : activeAccts ) {
			
			String query = "SELECT * FROM contacts WHERE account = ? ";
			query += joinedOnly?" AND joined = 1":"";
			query += "";
			
			Cursor cursor = getDatabase().getDatabase().rawQuery(query, new String[] { String.valueOf(acct.account) });
			while( cursor.moveToNext()) {
				out.add(readContact(cursor));
			}
			cursor.close();
		}
				
		// Collections.sort is stable, so sorting by name and then by joined leaves joined contacts
		// first with names in case-insensitive order inside each group; swapping the two calls
		// would give plain name order.
		Collections.sort(out, new NameComparator(this) );
		Collections.sort(out, new JoinedComparator(this) );

		return out;		
	}

	private Contact readContact(Cursor cursor) {
		Contact contact = new Contact();
		contact.uid = cursor.getString(cursor.getColumnIndex("uid"));
		contact.username = cursor.getString(cursor.getColumnIndex("username"));
		contact.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
		contact.name = cursor.getString(cursor.getColumnIndex("name"));
		contact.provider = cursor.getString(cursor.getColumnIndex("provider"));

        // For phonebook contacts the stored username is looked up as a number in the device
        // contacts; an empty result keeps the stored name.
        if( contact.provider!=null && contact.provider.equals("phonebook")) {
            String name = lookupPhoneName( cursor.getString(cursor.getColumnIndex("username")));
            if( name.equals("")) {
                contact.name = cursor.getString(cursor.getColumnIndex("name"));
            }
            else {
                contact.name = name;
            }
        }

		contact.joinedService = cursor.getInt(cursor.getColumnIndex("joined"));
		// nickname is filled from the account column the row was saved under.
		contact.nickname = cursor.getString(cursor.getColumnIndex("account"));
        contact.lastSeen = cursor.getLong(cursor.getColumnIndex("lastseen"));
        contact.presence = cursor.getString(cursor.getColumnIndex("presence"));
        contact.status = cursor.getString(cursor.getColumnIndex("status"));

		return contact;
	}
	
	/**
	 * Always marks the contact joined. A uid without a row is inserted with username set to the
	 * uid and no account or provider, so a WHERE account = ? query never matches it until
	 * saveContacts fills those columns.
	 */
	public void updateContactPresence( String uid, String name, String avatar, String presence, long lastSeen, String status ) {
		
		ContentValues values = new ContentValues();		
		values.put("avatar",avatar);
		values.put("name", name);
		values.put("presence", presence );
		values.put("joined", 1);
        values.put("lastseen", lastSeen);
        values.put("status", status);
        if( getContactByUid(uid) != null) {
            getDatabase().getDatabase().update(getTableName(), values, "uid = ?", new String[] { String.valueOf(uid) });
        }
        else {
            values.put("uid", uid );
            values.put("username", uid );
            getDatabase().getDatabase().insert(getTableName(),null,values);
        }

	}

    /**
     * Queries the device's PhoneLookup filter for the number and returns the first display name,
     * or "" when none matches.
     */
    public String lookupPhoneName( String username ) {

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(username));
        ContentResolver cr = Application.getInstance().getContentResolver();
        Cursor cursor = cr.query(uri,
                new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME},
                "",
                null,
                "");

        String name = "";
        if( cursor.moveToNext()) {
            name = cursor.getString(0);
        }

        cursor.close();

        return name;
    }
	
}
