package com.elnovik.tasks;

import static com.elnovik.utilities.LogUtils.LOGE;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.connection.HTTPSConnection;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * Fetches one path of the news service and parses the reply into a model; a failed request or
 * reply gives onError.
 */
abstract class ServerTask<P, R> extends AsyncTask<P, Void, R> {

    private static final String TAG = "ServerTask";
    private static final Gson GSON = new Gson();

    private final HTTPSConnection mConnection;
    private final Class<R> mType;

    ServerTask(Context context, Class<R> type) {
        mConnection = new HTTPSConnection(context);
        mType = type;
    }

    /** The path, relative to the service, for the task's parameter. */
    protected abstract String path(P param);

    protected abstract void onResult(R result);

    protected abstract void onError();

    @SafeVarargs
    @Override
    protected final R doInBackground(P... params) {
        try {
            return GSON.fromJson(mConnection.getData(path(params[0])), mType);
        } catch (IOException | JsonParseException e) {
            LOGE(TAG, "Request failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        if (result == null) {
            onError();
        } else {
            onResult(result);
        }
    }
}
