package com.elnovik.utilities;

import android.net.Uri;

import com.elnovik.R;
import com.elnovik.extras.ElnoVikApplication;

public class AppIndexUtils {

    /** The public web address of an item, e.g. https://elnovik.example/item/12. */
    public static Uri getUri(long itemId) {
        return Uri.parse(ElnoVikApplication.getinstance().getString(R.string.core_app_index_url)).buildUpon()
                .appendPath(String.valueOf(itemId)).build();
    }
}
