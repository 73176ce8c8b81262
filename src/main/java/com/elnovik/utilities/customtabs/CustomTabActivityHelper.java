/*
 * Opens a URL in a custom tab built with default settings; the string is parsed to a Uri as it is.
 */
package com.elnovik.utilities.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens articles in a Chrome custom tab.
 */
public class CustomTabActivityHelper {

    public static void readArticle(Activity activity, String url) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }
}
