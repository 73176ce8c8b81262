package com.elnovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Items stored with the cluster they belong to, as JSON, so an item opens without a fetch.
 */
public class RelatedItemDBAdapter extends DbAdapter {

    private static final Gson GSON = new Gson();
    public static RelatedItemDBAdapter getInstance(Context context) {
        return open(new RelatedItemDBAdapter(), context);
    }

    /** Stores every item of the cluster, replacing earlier copies. */
    public void storeCluster(Clusters cluster) {
        String clusterJson = GSON.toJson(cluster);
        for (RelatedItems item : cluster.items) {
            ContentValues values = new ContentValues();
            values.put("item_id", item.itemID);
            values.put("cluster_id", cluster.clusterID);
            values.put("cluster", clusterJson);
            mDb.insertWithOnConflict("related_items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The stored clusters that hold an item kept to read later. */
    public Clusters[] getReadLaterClusters() {
        List<Clusters> clusters = new ArrayList<>();
        try (Cursor cursor = mDb.query(true, "related_items", new String[]{"cluster"}, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Clusters cluster = GSON.fromJson(cursor.getString(0), Clusters.class);
                for (RelatedItems item : cluster.items) {
                    if (item.readLater) {
                        clusters.add(cluster);
                        break;
                    }
                }
            }
        }
        return clusters.toArray(new Clusters[0]);
    }

    /** The stored item with this id, linked to its cluster; null when none is stored. */
    public RelatedItems getRelatedItemsWithServerId(int itemId) {
        try (Cursor cursor = mDb.query("related_items", new String[]{"cluster"}, "item_id = ?",
                new String[]{String.valueOf(itemId)}, null, null, null)) {
            return cursor.moveToFirst() ? GSON.fromJson(cursor.getString(0), Clusters.class).getRelatedItem(itemId) : null;
        }
    }
}
