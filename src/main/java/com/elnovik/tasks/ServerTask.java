package com.elnovik.tasks;

import static com.elnovik.utilities.LogUtils.LOGE;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.connection.HTTPSConnection;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * Fetches one path of the news service and hands the reply, parsed into a model, to the listener;
 * a failed request or reply gives onError.
 */
abstract class ServerTask<P, R> extends AsyncTask<P, Void, R> {

    private static final String TAG = "ServerTask";
    private static final Gson GSON = new Gson();

    private final HTTPSConnection mConnection;
    private final Class<R> mType;
    private final TaskListener<R> mListener;

    ServerTask(Context context, Class<R> type, TaskListener<R> listener) {
        mConnection = new HTTPSConnection(context);
        mType = type;
        mListener = listener;
    }

    /** The path, relative to the service, for the task's parameter. */
    protected abstract String path(P param);

    @Override
    protected R doInBackground(P... params) {
        try {
            return GSON.fromJson(mConnection.getData(path(params.length == 0 ? null : params[0])), mType);
        } catch (IOException | JsonParseException e) {
            LOGE(TAG, "Request failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        if (result == null) {
            mListener.onError();
        } else {
            mListener.onSuccess(result);
        }
    }
}
