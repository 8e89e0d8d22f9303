/*
 * Keeps one SQLite database file that many table objects share. Each table registers with the
 * single helper instance, and the helper passes creation and every version step on to all
 * registered tables in the order they registered. open() gets the writable database, which runs
 * creation or upgrade first if needed, then tells the listener whether an upgrade ran. Upgrades go
 * one version at a time. A downgrade deletes the file and fails the open.
 */
package com.calretix.imparty2.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.calretix.imparty2.Application;
import com.calretix.imparty2.data.Logger;

import java.io.File;
import java.util.ArrayList;

public class AppDatabase extends SQLiteOpenHelper {
    public interface Listener {
        public void onUpgradeStart();
        public void onDatabaseReady(boolean upgraded);
    }
    
    /**
     * One exception instance is reused for every downgrade, so it carries the stack trace from
     * when the class loaded, not from the failing call.
     */
    private static final SQLiteException deletedException = new SQLiteException("Database file was deleted");
    /**
     * Built when the class first loads, so every getInstance call and every DatabaseTable
     * constructor share this one helper and its table list.
     */
    private static final AppDatabase instance = new AppDatabase();    
    /**
     * Static handle. onCreate sets it during creation and open() sets it afterwards, so it stays
     * null until one of them has run.
     */
    private static SQLiteDatabase database;

    private static Listener listener;    
    
    /**
     * Set only by onUpgrade and never cleared, so later open() calls keep reporting true for as
     * long as the process lives.
     */
    private boolean upgrading = false;     

    /**
     * Tables must register before open(), or they miss onCreate and onUpgrade. Registering the
     * same object twice means it gets every call twice.
     */
    private final ArrayList<DatabaseTable> tables = new ArrayList<DatabaseTable>();
    

    public static AppDatabase getInstance() { 
        return instance; 
    }
    
    public static void open() {
        // getWritableDatabase runs onCreate or onUpgrade synchronously when the file is new or its
        // version differs, so upgrading is already settled when the listener is called.
        database = getInstance().getWritableDatabase();
        if (listener != null) listener.onDatabaseReady(getInstance().upgrading);
    }

    public AppDatabase() {        
        // Raising this version number makes the next open call onUpgrade with the stored version
        // and this one.
        super(Application.getInstance(), "imparty.db", null, 23);
    }

    public void registerTable(DatabaseTable table) {
        tables.add(table);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stored this early so getDatabase already works inside the tables' onCreate calls, before
        // open() assigns it.
        database = db;            	
        for (DatabaseTable table : tables) table.onCreate(db);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }    

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            Logger.logFor(this, "Downgrading database from version " + oldVersion + " to " + newVersion);
            new File(db.getPath()).delete();
            Logger.logFor(this, "Database file was deleted");
            // Thrown from inside getWritableDatabase, so open() fails. With the file gone, a later
            // open finds no database and goes through onCreate.
            throw deletedException;
        }
        if (listener != null) listener.onUpgradeStart();
        this.upgrading = true;
        Logger.logFor(this, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Example: stored version 20 and target 23 run migrate, then every table's onUpgrade, for
        // 21, 22 and 23 in that order.
        for (int v = oldVersion; v < newVersion; v++) {
            int nv = v + 1;
            Logger.logFor(this, "Migrate to version " + nv);            
            migrate(db, nv);
            for (DatabaseTable table : tables) table.onUpgrade(db, nv);
        }
    }
    
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper sends a downgrade here, not to onUpgrade, and its own handler only throws.
        onUpgrade(db, oldVersion, newVersion);
    }

    private void migrate(SQLiteDatabase db, int newVersion) {        
    }    
    
    /**
     * Logs each statement before running it. execSQL throws on invalid SQL, and the exception
     * reaches the caller.
     */
    public static void execute(SQLiteDatabase db, String sql) {
        Logger.log(AppDatabase.class.getName(), sql);
        db.execSQL(sql);
    }    
    
    public static void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS turns dropping a missing table into a no-op instead of an error.
        execute(db, "DROP TABLE IF EXISTS " + tableName + ";");
    }    
    
}
