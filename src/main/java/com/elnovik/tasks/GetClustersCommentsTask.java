package com.elnovik.tasks;

import static com.elnovik.utilities.LogUtils.LOGE;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.model.ClusterComments;
import com.elnovik.social.CommentsManager;

import java.io.IOException;

/**
 * Fetches the comments of the cluster of a related item, given its id; the manager keeps the
 * votes and latest comment that come with them.
 */
public class GetClustersCommentsTask extends AsyncTask<Long, Void, ClusterComments> {

    private final CommentsManager mManager;
    private final TaskListener<ClusterComments> mListener;

    public GetClustersCommentsTask(Context context, TaskListener<ClusterComments> listener) {
        mManager = CommentsManager.getInstance(context);
        mListener = listener;
    }

    @Override
    protected ClusterComments doInBackground(Long... relatedIds) {
        try {
            return mManager.fetchClusterComments(relatedIds[0]);
        } catch (IOException e) {
            LOGE(CommentsManager.TAG, "fetching comments: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ClusterComments result) {
        if (result == null) {
            mListener.onError();
        } else {
            mListener.onSuccess(result);
        }
    }
}
