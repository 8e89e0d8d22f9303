/*
 * Stores the user's linked accounts in SQLite table "accounts", one row per username, with a sync
 * flag marking which accounts are active. Rows are read into SyncAccount objects through one
 * mapper; replaceAccounts reconciles the stored set with a fresh list by deleting usernames no
 * longer present and inserting new username and provider pairs.
 */
package com.calretix.imparty2.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calretix.imparty2.client.SyncAccount;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AccountTable extends DatabaseTable {

	/**
	 * A LinkedHashMap, so iteration returns the columns in the order they are put below.
	 */
	public static final LinkedHashMap<String,String> columns = new LinkedHashMap<String, String>();
	
	static {
		columns.put("_id","TEXT PRIMARY KEY");
		columns.put("username","TEXT UNIQUE");
		columns.put("provider","TEXT");
		columns.put("name","TEXT");
		columns.put("avatar","TEXT");
		columns.put("sync", "INTEGER");
	}	
	
	@Override
	String getTableName() {
		return "accounts";
	}

	@Override
	void onCreate(SQLiteDatabase db) {
		createTable(db, columns);
		
	}

	/**
	 * Upgrading drops the table and recreates it empty, so stored accounts are lost whatever the
	 * old version.
	 */
	@Override
	void onUpgrade(SQLiteDatabase db, int version) {
		AppDatabase.dropTable(db, getTableName());
		createTable(db, columns);
	}
	
	public List<SyncAccount> getAllAccounts() {
		
		List<SyncAccount> result = new ArrayList<SyncAccount>();
		
		String query = "SELECT * FROM accounts";
		Cursor cursor = getDatabase().getDatabase().rawQuery(query, null);
		
		while( cursor.moveToNext()) {
			result.add(readAccount(cursor));
		}
		cursor.close();
		return result;
	}

    public List<SyncAccount> getSyncedAccounts() {

        List<SyncAccount> result = new ArrayList<SyncAccount>();

        String query = "SELECT * FROM accounts WHERE sync = 1";
        Cursor cursor = getDatabase().getDatabase().rawQuery(query, null);

        while( cursor.moveToNext()) {
            result.add(readAccount(cursor));
        }
        cursor.close();
        return result;
    }

	private SyncAccount readAccount(Cursor cursor) {
		SyncAccount acct = new SyncAccount();
		acct.account = cursor.getString(cursor.getColumnIndex("username"));
		acct.picture = cursor.getString(cursor.getColumnIndex("avatar"));		
		acct.name = cursor.getString(cursor.getColumnIndex("name"));
		acct.provider = cursor.getString(cursor.getColumnIndex("provider"));
		// Only the value 1 reads as active; 0, NULL or any other number reads as inactive.
		acct.active = cursor.getInt(cursor.getColumnIndex("sync")) == 1;
		return acct;
	}

	/**
	 * Every inserted account starts with sync 1 and no _id value; username is UNIQUE, so inserting
	 * a username already stored adds no row.
	 */
	public void insertAccount(SyncAccount acc ) {
		
		ContentValues values = new ContentValues();		
		values.put("username", acc.account);
		values.put("avatar", acc.picture);
		values.put("name", acc.name);
		values.put("provider",acc.provider);
		values.put("sync", 1);
		
		getDatabase().getDatabase().insert(getTableName(), null, values);
		
	}
	
	public void updateSync(SyncAccount acc, boolean active ) {
		
		ContentValues values = new ContentValues();
		values.put("sync", active?1:0);
		getDatabase().getDatabase().update(getTableName(), values, "username = ? AND provider = ?",
				new String[] { String.valueOf(acc.account), String.valueOf(acc.provider) });
		
	}


	/**
	 * Old rows survive when their username appears in the new list, whatever the provider, and
	 * keep their sync flag; new accounts are inserted only when no row has the same username and
	 * provider. Example: stored a/google and b/twitter with new list a/google and c/facebook
	 * deletes b and inserts c with sync 1.
	 */
	public void replaceAccounts( List<SyncAccount> accounts ) {
		
		List<SyncAccount> old = getAllAccounts();
		
		for( SyncAccount oldacc : old ) {
			
			boolean isfound = false;
			for( SyncAccount newacc : accounts) {
				if( newacc.account.equals(oldacc.account))
					isfound=true;
			}
			
			if( !isfound ) {
				getDatabase().getDatabase().delete(getTableName(), "username = ? AND provider = ?",
						new String[] { String.valueOf(oldacc.account), String.valueOf(oldacc.provider) });
			}
		}
		
		for( SyncAccount newacc : accounts) {			
			if( !existsAccount(newacc))
				insertAccount(newacc);
		}
		
	}

	/**
	 * String.valueOf turns a null account or provider into the text "null", which is then bound as
	 * the parameter.
	 */
	public boolean existsAccount(SyncAccount acc) {
		
		String query = "SELECT * FROM accounts WHERE username = ? AND provider = ?";
		Cursor cursor = getDatabase().getDatabase().rawQuery(query,
				new String[] { String.valueOf(acc.account), String.valueOf(acc.provider) });
		
		boolean found = cursor.moveToNext();
		cursor.close();
		
		return found;
	}
}
