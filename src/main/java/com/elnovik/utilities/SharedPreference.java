/*
 * Wraps one private preferences file in static typed reads and writes, plus a per-day reset of a
 * source hit counter. All methods share the single handle set by init, so a call before init fails
 * on the null handle. Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * Static reads and writes over the app's SharedPreferences. The application class calls init
 * before anything else reads or writes.
 */
public class SharedPreference {

    private static final String PREFS_NAME = "elnovik_prefs";
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static void writeString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static void writeBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static int readInteger(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static void writeInteger(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static long readLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static void writeLong(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }

    public static void removeKey(String key) {
        sPreferences.edit().remove(key).apply();
    }

    /** Starts the day's source hit count from 0 on the first call of each day. */
    public static void initializeSourceHitCount() {
        // Whole days since the epoch in UTC, so the day changes at UTC midnight, not local
        // midnight: 1.5 days of milliseconds gives 1.
        long today = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        // The -1 default never matches a real day, so the very first call also resets the count.
        if (readLong("source_hit_day", -1) != today) {
            writeLong("source_hit_day", today);
            writeInteger("source_hit_count", 0);
        }
    }
}
