package com.elnovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * An adapter over one table of the app's database.
 */
abstract class DbAdapter {

    protected SQLiteDatabase mDb;

    static <T extends DbAdapter> T open(T adapter, Context context) {
        adapter.mDb = DatabaseHelper.get(context);
        return adapter;
    }

    /** Tags the rows stored before locales existed with the given language. */
    protected void initLocale(String table, String locale) {
        ContentValues values = new ContentValues();
        values.put("locale", locale);
        mDb.update(table, values, "locale IS NULL", null);
    }
}
