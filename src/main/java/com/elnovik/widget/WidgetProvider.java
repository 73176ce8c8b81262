package com.elnovik.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Clusters;
import com.elnovik.tasks.GetNewsListTask;
import com.elnovik.tasks.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen widget: the All news title and the headlines of its first clusters, newest
 * first, in the app's language; a tap opens the main screen. It is drawn again on the system's
 * update and on "com.elnovik.update_action", which the main screen sends when the language
 * changes; a failed fetch leaves it as it was. It keeps no state of its own.
 */
public class WidgetProvider extends AppWidgetProvider {

    private static final int HEADLINES = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.elnovik.update_action".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager manager, final int[] ids) {
        new GetNewsListTask<>(context, Clusters[].class, new TaskListener<Clusters[]>() {
            @Override
            public void onSuccess(Clusters[] clusters) {
                List<String> headlines = new ArrayList<>();
                for (int i = 0; i < Math.min(HEADLINES, clusters.length); i++) {
                    headlines.add(clusters[i].getRelatedItems().get(0).getTitle());
                }
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                views.setTextViewText(R.id.widget_title, context.getString(R.string.all_news));
                views.setTextViewText(R.id.widget_headlines, TextUtils.join("\n", headlines));
                views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0,
                        new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
                manager.updateAppWidget(ids, views);
            }

            @Override
            public void onError() {
            }
        }).execute("news/clusters?lang=" + LocaleManager.getInstance().findNewsLang() + "&perspective=102");
    }
}
