package com.elnovik.tasks;

import android.content.Context;

import com.elnovik.model.Clusters;

/**
 * Fetches the cluster that holds a related item, by the item's id.
 */
public class GetSingleClusterTask extends ServerTask<Long, Clusters> {

    public interface GetSingleClusterTaskListener extends TaskListener<Clusters> {
    }

    private final GetSingleClusterTaskListener mListener;

    public GetSingleClusterTask(GetSingleClusterTaskListener listener, Context context) {
        super(context, Clusters.class);
        mListener = listener;
    }

    @Override
    protected String path(Long relatedId) {
        return "news/items/" + relatedId + "/cluster";
    }

    @Override
    protected void onResult(Clusters result) {
        mListener.onSuccess(result);
    }

    @Override
    protected void onError() {
        mListener.onError();
    }
}
