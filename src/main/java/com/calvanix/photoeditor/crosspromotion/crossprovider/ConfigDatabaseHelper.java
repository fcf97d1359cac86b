/*
 * Stores string key/value pairs in one SQLite table kept in its own database file at schema
 * version 1. putValue first reads the key through queryValue, then either inserts a new row or
 * updates every row with that key. queryValue returns the value of the first matching row, or null
 * when none matches.
 */
package com.calvanix.photoeditor.crosspromotion.crossprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Config database helper which is used to manipulate cross config database.
 */
public class ConfigDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The key column has no unique constraint, so one row per key depends on putValue checking
     * before it inserts.
     */
    public static String createTableSql = "create table config(id integer primary key autoincrement, key text, value text)";

    public ConfigDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // The file name and version 1 are fixed; onUpgrade would only run if the version number
        // passed here were raised.
        super(context, "cross_config.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


    public void putValue(String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value",value);

        SQLiteDatabase db = getWritableDatabase();
        // A stored null value also reads back as null here, so that case takes the insert branch
        // as well.
        String oldValue = queryValue(key);
        if(oldValue == null) {
            db.insert("config",null,contentValues);
        } else {
            db.update("config",contentValues,"key=?",new String[]{key});
        }
    }

    public String queryValue(String key) {
        SQLiteDatabase db = getReadableDatabase();
        String value = null;
        Cursor cursor = db.query("config",new String[]{"value"},"key=?",new String[]{key},null,null,null);
        if(cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();

        return value;
    }

}
