/*
 * Loads the community feed from SoapboxManager on a background thread and hands it to the listener
 * on the main thread, with null passed between the two steps to mean failure.
 */
package com.elnovik.tasks;

import static com.elnovik.utilities.LogUtils.LOGE;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.SoapboxManager;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

/**
 * Fetches the community feed, newest first; a failed request or reply gives onError.
 */
public class GetUserGeneratedContentTask extends AsyncTask<Void, Void, List<SoapboxEntry>> {

    private static final String TAG = "GetUserGeneratedContentTask";

    private final TaskListener<List<SoapboxEntry>> mListener;
    private final SoapboxManager mSoapboxManager;

    public GetUserGeneratedContentTask(TaskListener<List<SoapboxEntry>> listener, Context context) {
        mListener = listener;
        mSoapboxManager = SoapboxManager.getInstance(context);
    }

    @Override
    protected List<SoapboxEntry> doInBackground(Void... params) {
        try {
            // An IOException or JsonParseException is logged and turned into null; other
            // exceptions are not caught here.
            return mSoapboxManager.fetchEntries();
        } catch (IOException | JsonParseException e) {
            LOGE(TAG, "Request failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<SoapboxEntry> result) {
        // An empty feed is still a non-null list, so it counts as success.
        if (result != null) {
            mListener.onSuccess(result);
        } else {
            mListener.onError();
        }
    }
}
