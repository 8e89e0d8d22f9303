/*
 * Keeps chat messages in SQLite table "chat", keyed by message id and grouped by contact. Inserts
 * go through insertChat, which ignores a repeated id and returns null for it; readChat maps every
 * row back to a Message. Status 10 marks the rows that the counting, listing and markPendingRead
 * methods treat as pending, and markPendingRead moves them to 11.
 */
package com.calretix.imparty2.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calretix.imparty2.data.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ChatTable extends DatabaseTable {

	/**
	 * Insertion order is kept, so the columns iterate in the order listed.
	 */
	public static final LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
	
	static {
		columns.put("_id","TEXT PRIMARY KEY");
		columns.put("contact","TEXT");
		columns.put("content","TEXT");
		columns.put("display","TEXT");
		columns.put("hashcode","TEXT");
		columns.put("uid","TEXT");
		columns.put("time","INTEGER");
		columns.put("status","INTEGER");
	}
	
	
	
	@Override
	String getTableName() {
		return "chat";
	}

	@Override
	void onCreate(SQLiteDatabase db) {
		createTable(db, columns);
	}

	/**
	 * Recreates the table empty, discarding all stored messages.
	 */
	@Override
	void onUpgrade(SQLiteDatabase db, int version) {
		AppDatabase.dropTable(db, getTableName());
		createTable(db, columns);
	}

	/**
	 * Returns one Message per contact, the newest by time with the later-inserted row winning
	 * ties, ordered newest first; it issues one extra query per contact.
	 */
	public List<Message> getAllChats() {
		
		List<Message> out = new ArrayList<Message>();
		
		String query = "SELECT * FROM chat GROUP BY contact ORDER BY time DESC";
		Cursor cursor = getDatabase().getDatabase().rawQuery(query, null);
		
		while( cursor.moveToNext()) {
			Message chat = readChat(cursor);
			// GROUP BY keeps an arbitrary row of each contact: a conversation shows its last message.
			Cursor last = getDatabase().getDatabase().rawQuery("SELECT * FROM chat WHERE contact = ? ORDER BY time DESC, rowid DESC LIMIT 1",
					new String[] { String.valueOf(chat.contact) });
			if( last.moveToNext()) {
				chat = readChat(last);
			}
			last.close();
			out.add(chat);
		}
		
		cursor.close();
		// The SQL ORDER BY ranked groups by the arbitrary grouped row, not by the replacement
		// fetched above, so the list is sorted again by the final times, largest first.
		Collections.sort(out, (a, b) -> Long.compare(b.time, a.time));
		return out;
	}

    /**
     * Counts status-10 messages from one contact; 0 when it has none.
     */
    public int countPendingFrom( String contactUid ) {

        long count = 0;
        String query = "SELECT count(*) FROM chat WHERE contact = ? AND status = 10";
        Cursor cursor = getDatabase().getDatabase().rawQuery(query, new String[] { String.valueOf(contactUid) });

        if( cursor.moveToNext() ) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return (int)count;
    }

    /**
     * Returns the stored Message, or null when a row with this id already exists, in which case
     * the existing row is left unchanged.
     */
    public Message insertChat( String contact, String content, long time, String id, int status, String display, String uid ) {

        Message chat = null;

        ContentValues values = new ContentValues();
        values.put("_id", id );
        values.put("contact", contact);
        values.put("content", content);
        values.put("time", time);
        values.put("status",status);
        values.put("display",display);
        values.put("uid",uid);

        long inserted = getDatabase().getDatabase().insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // CONFLICT_IGNORE answers -1 for a message already stored
        if( inserted != -1L ) {
            chat = new Message();
            chat.id = id;
            chat.contact = contact;
            chat.text = content;
            chat.time = time;
            chat.status = status;
            chat.display = display;
            chat.uid = uid;
        }

        return chat;

    }

	/**
	 * Stores display and uid as empty strings rather than NULL.
	 */
	public Message addChat( String contact, String content, long time, String id, int status ) {
		
		return insertChat( contact, content, time, id, status, "", "" );
	}
	
	/**
	 * Stores the message with status 10 whatever chat.status holds, and the returned copy carries
	 * 10 as well.
	 */
	public Message queueChat( Message chat ) {
        return insertChat( chat.contact, chat.text, chat.time, chat.id, 10, chat.display, chat.uid);
	}
	
		
	public List<Message> getChatsWithContact( String contactUid ) {
		
		List<Message> out = new ArrayList<Message>();
		
		String query = "SELECT * FROM chat WHERE contact = ? ORDER BY time";
		Cursor cursor = getDatabase().getDatabase().rawQuery(query, new String[] { String.valueOf(contactUid) });
		while( cursor.moveToNext() ) {
			out.add(readChat(cursor));
		}
		
		cursor.close();
		
		return out;
	}
	
	private Message readChat( Cursor cursor ) {
		Message message = new Message();
		message.id = cursor.getString(cursor.getColumnIndex("_id"));
		message.contact = cursor.getString(cursor.getColumnIndex("contact"));
		message.text = cursor.getString(cursor.getColumnIndex("content"));
		message.time = cursor.getLong(cursor.getColumnIndex("time"));
		message.status = cursor.getInt(cursor.getColumnIndex("status"));
		message.uid = cursor.getString(cursor.getColumnIndex("uid"));
		message.display = cursor.getString(cursor.getColumnIndex("display"));
		return message;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public Message getChatById( String id ) {
		
		Message out;
		
		String query = "SELECT * FROM chat WHERE _id = ?";
		Cursor cursor = getDatabase().getDatabase().rawQuery(query, new String[] { String.valueOf(id) });
		if( cursor.moveToNext()) {			
			out = readChat(cursor);
			cursor.close();
		}
		else {
			cursor.close();
			return null;
		}
		
		return out;
	}
	
	/**
	 * where is appended verbatim after WHERE, so it must be a complete SQL condition such as
	 * "contact = 'x' AND status = 11" with its values already quoted; no parameters are bound.
	 */
	public List<Message> queryChats( String where ) {
		
		List<Message> out = new ArrayList<Message>();
		
		String query = "SELECT * FROM chat WHERE "+where;
		Cursor cursor = getDatabase().getDatabase().rawQuery(query, null);
		
		while( cursor.moveToNext()) {
			out.add(readChat(cursor));
		}
		cursor.close();
		
		return out;
	}
	
	public void updateStatus( String id, int status ) {
				
		ContentValues values = new ContentValues();
		values.put("status",status);
		getDatabase().getDatabase().update(getTableName(), values, "_id = ?", new String[] { String.valueOf(id) });
		
	}
	
	/**
	 * Moves every status-10 row of the contact to 11 and returns true only when at least one row
	 * changed; comparing with the text '10' still matches because the column has INTEGER affinity.
	 */
	public boolean markPendingRead( String contact ) {
		
		ContentValues values = new ContentValues();
		values.put("status", 11 );
		int updated = getDatabase().getDatabase().update(getTableName(), values, "status = '10' AND contact = ?",
				new String[] { String.valueOf(contact) });
		return updated>=1;
	}

	public int countPending() {
		String query = "SELECT count(*) FROM chat WHERE status='10'";
		Cursor cursor = getDatabase().getDatabase().rawQuery(query, null);
		
		int pending = 0;
		if( cursor.moveToNext() ) {
			pending = cursor.getInt(0);
			cursor.close();
		}
		else {
			cursor.close();
		}
		
		return pending;
	}

    /**
     * Counts contacts, not messages: three status-10 messages from two contacts give 2.
     */
    public int countPendingContacts() {
        String query = "SELECT DISTINCT contact FROM chat WHERE status='10'";
        Cursor cursor = getDatabase().getDatabase().rawQuery(query, null);

        int pending = 0;
        if( cursor.moveToNext() ) {
            pending = cursor.getCount();
            cursor.close();
        }
        else {
            cursor.close();
        }

        return pending;
    }


	/**
	 * No ORDER BY, so rows come back in whatever order SQLite yields.
	 */
	public List<Message> getPendingChats() {
		
		List<Message> out = new ArrayList<Message>();
        String query = "SELECT * FROM chat WHERE status='10'";
		Cursor cursor = getDatabase().getDatabase().rawQuery(query, null);
		
		while( cursor.moveToNext() ) {
			out.add(readChat(cursor));
		}
		cursor.close();
		
		return out;
	}
	
	
	
	/**
	 * Removes the whole conversation with that contact.
	 */
	public void deleteByContact( String contactUid ) {
		
		getDatabase().getDatabase().delete(getTableName(), "contact = ?", new String[] { String.valueOf(contactUid) });
		
	}
	
	public void deleteById( String id ) {
		getDatabase().getDatabase().delete(getTableName(), "_id = ?", new String[] { String.valueOf(id) });
	}
	
}
