package com.elnovik.database;

import android.content.Context;

/**
 * The news items the user has read, tagged with the language they were read in.
 */
public class ItemMetaDataDbAdapter extends DbAdapter {

    public static ItemMetaDataDbAdapter getInstance(Context context) {
        return open(new ItemMetaDataDbAdapter(), context);
    }

    /** Tags the read news stored before locales existed with the given language. */
    public void initReadNewsLocale(String locale) {
        initLocale("read_news", locale);
    }
}
