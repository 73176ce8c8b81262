package com.elnovik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database, shared by the adapters: followed topics, blocked sources, stored
 * items with their cluster, and read news. A locale column tags rows with their language.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper sInstance;
    private final Context mContext;

    private DatabaseHelper(Context context) {
        super(context, "elnovik.db", null, 1);
        mContext = context;
    }

    /** The database of this application object (a new one per Robolectric test). */
    static synchronized SQLiteDatabase get(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) sInstance.close();
            sInstance = new DatabaseHelper(app);
        }
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE topics (name TEXT PRIMARY KEY, type INTEGER, followed INTEGER, locale TEXT)");
        db.execSQL("CREATE TABLE sources (name TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE related_items (item_id INTEGER PRIMARY KEY, cluster_id INTEGER, cluster TEXT)");
        db.execSQL("CREATE TABLE read_news (item_id INTEGER PRIMARY KEY, locale TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
