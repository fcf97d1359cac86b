// Stand-in for DBFlow's FlowManager (com.raizlabs.android.dbflow.config.FlowManager): DBFlow is not served in a usable form.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the application context and one SQLite database for all model tables. Tables are created
 * lazily, one per model class, by the query classes in sql.language.
 */
public final class FlowManager {
    private static final String DATABASE_NAME = "AppDatabase.db";
    private static final int DATABASE_VERSION = 1;

    private static volatile Context context;
    private static volatile SQLiteOpenHelper helper;

    private FlowManager() {
    }

    /** init: keeps the application context and prepares the database helper. */
    public static synchronized void a(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created on first use of each model class.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Single version; missing columns are added on first use instead.
                }
            };
        }
    }

    /** getContext: the context given to a(Context). */
    public static Context b() {
        Context ctx = context;
        if (ctx == null) {
            throw new IllegalStateException("FlowManager.a(Context) has not been called");
        }
        return ctx;
    }

    /** Stand-in plumbing for the query classes: the shared writable database. */
    public static SQLiteDatabase getDatabase() {
        SQLiteOpenHelper h = helper;
        if (h == null) {
            throw new IllegalStateException("FlowManager.a(Context) has not been called");
        }
        return h.getWritableDatabase();
    }
}
