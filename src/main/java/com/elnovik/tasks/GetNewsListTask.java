package com.elnovik.tasks;

import android.content.Context;

/**
 * Fetches a list of the news service (clusters of a topic, the topics of a language) from the
 * path it is executed with.
 */
public class GetNewsListTask<T> extends ServerTask<String, T[]> {

    public GetNewsListTask(Context context, Class<T[]> type, TaskListener<T[]> listener) {
        super(context, type, listener);
    }

    @Override
    protected String path(String path) {
        return path;
    }
}
