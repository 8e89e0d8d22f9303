/*
 * Base class for one database table. Constructing any subclass registers it with the AppDatabase
 * singleton, which later passes it the create and per-version upgrade calls. createTable turns a
 * map of column names to SQL types into a CREATE TABLE statement.
 */
package com.calretix.imparty2.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public abstract class DatabaseTable {
    
    public DatabaseTable() {
        // Runs before the subclass's own field initialisers, so the table is registered even if
        // its constructor later throws.
        AppDatabase.getInstance().registerTable(this);
    }
    
    abstract String getTableName();
    abstract void onCreate(SQLiteDatabase db);
    abstract void onUpgrade(SQLiteDatabase db, int newVersion);
    
    protected AppDatabase getDatabase() {
        return AppDatabase.getInstance();
    }
    
    protected void createTable(SQLiteDatabase db, HashMap<String, String> properties) {
        String props = "";
        // HashMap order is undefined, so column order can vary. {id: INTEGER, name: TEXT} gives
        // "id INTEGER , name TEXT" or the reverse. An empty map gives "()".
        for (String key : properties.keySet()) {
            String type = properties.get(key);
            props += (props.equals("") ? "" : " , ") + key + " " + type;
        }
        AppDatabase.execute(
            db, "CREATE TABLE " + getTableName() + " (" + props + ");"
        );        
    }
}
