package com.elnovik.widget;

import android.appwidget.AppWidgetProvider;

/**
 * The home-screen widget's receiver. The main screen sends it "com.elnovik.update_action" when the
 * language changes; it keeps no state of its own.
 */
public class WidgetProvider extends AppWidgetProvider {
}
