package com.elnovik.tasks;

import android.content.Context;
import android.net.Uri;

import com.elnovik.model.SearchArticleModel;

/**
 * Searches the articles for the words of a query.
 */
public class GetSearchedArticleTask extends ServerTask<String, SearchArticleModel> {

    public interface GetSearchArticles {
        void onReceiveResult(SearchArticleModel searchArticlesList);

        void onReceiveError();
    }

    private final GetSearchArticles mListener;

    public GetSearchedArticleTask(Context context, GetSearchArticles listener) {
        super(context, SearchArticleModel.class);
        mListener = listener;
    }

    @Override
    protected String path(String query) {
        return "news/search?q=" + Uri.encode(query);
    }

    @Override
    protected void onResult(SearchArticleModel result) {
        mListener.onReceiveResult(result);
    }

    @Override
    protected void onError() {
        mListener.onReceiveError();
    }
}
