/*
 * Reads and writes rows of the topics table: lookups by type or by name go through one private
 * query that maps each row to a Topic, and updateOrCreate writes a row keyed by name.
 */
package com.elnovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnovik.model.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics by name with their type (0 followed, -1 unfollowed) and follow state.
 */
public class TopicDBAdapter extends DbAdapter {

    public static TopicDBAdapter getInstance(Context context) {
        return open(new TopicDBAdapter(), context);
    }

    public List<Topic> getTopicsByType(int type) {
        return query("type = ?", String.valueOf(type));
    }

    /** The topic of this name, or null. */
    public Topic getTopicsByName(String name) {
        // The name is the table's primary key, so at most one row matches; no match gives null.
        List<Topic> topics = query("name = ?", name);
        return topics.isEmpty() ? null : topics.get(0);
    }

    public void updateOrCreate(String name, boolean followed, int type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("followed", followed ? 1 : 0);
        values.put("type", type);
        // Updates first and inserts only when no row has this name, so a name never gets two rows.
        // The locale column is not set here, so a new row keeps a null locale until
        // initTopicsLocale tags it.
        if (mDb.update("topics", values, "name = ?", new String[]{name}) == 0) {
            mDb.insert("topics", null, values);
        }
    }

    /** Tags the topics stored before locales existed with the given language. */
    public void initTopicsLocale(String locale) {
        initLocale("topics", locale);
    }

    private List<Topic> query(String selection, String arg) {
        List<Topic> topics = new ArrayList<>();
        // Rows come back ordered by rowid, and only name, type and followed are read.
        try (Cursor cursor = mDb.query("topics", new String[]{"name", "type", "followed"}, selection,
                new String[]{arg}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                Topic topic = new Topic();
                topic.topicName = cursor.getString(0);
                topic.type = cursor.getInt(1);
                // Followed is stored as 1 or 0, so only 1 reads back as true.
                topic.followed = cursor.getInt(2) == 1;
                topics.add(topic);
            }
        }
        return topics;
    }
}
