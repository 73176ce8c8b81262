/*
 * Reads the names of blocked sources from the sources table of the shared database, which the base
 * adapter's open call attaches.
 */
package com.elnovik.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The news sources the user blocked, by name.
 */
public class SourceDBAdapter extends DbAdapter {

    public static SourceDBAdapter getInstance(Context context) {
        return open(new SourceDBAdapter(), context);
    }

    public List<String> getAllSourcesNames() {
        List<String> names = new ArrayList<>();
        // There is no selection or order, so every stored name comes back in the order SQLite
        // returns; try-with-resources closes the cursor.
        try (Cursor cursor = mDb.query("sources", new String[]{"name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
