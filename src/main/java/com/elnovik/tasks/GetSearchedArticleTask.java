/*
 * Searches the news service for a query in the app's news language, and adapts the caller's
 * two-method callback into the task listener that ServerTask calls once the request ends.
 */
package com.elnovik.tasks;

import android.content.Context;
import android.net.Uri;

import com.elnovik.locale.LocaleManager;
import com.elnovik.model.SearchArticleModel;

/**
 * Searches the articles for the words of a query.
 */
public class GetSearchedArticleTask extends ServerTask<String, SearchArticleModel> {

    public interface GetSearchArticles {
        void onReceiveResult(SearchArticleModel searchArticlesList);

        void onReceiveError();
    }

    public GetSearchedArticleTask(Context context, final GetSearchArticles listener) {
        super(context, SearchArticleModel.class, new TaskListener<SearchArticleModel>() {
            @Override
            public void onSuccess(SearchArticleModel result) {
                listener.onReceiveResult(result);
            }

            @Override
            public void onError() {
                listener.onReceiveError();
            }
        });
    }

    @Override
    protected String path(String query) {
        // The language is read again on each run and the query is encoded, so "climate change" is
        // sent as q=climate%20change.
        return "news/search?lang=" + LocaleManager.getInstance().findNewsLang() + "&q=" + Uri.encode(query);
    }
}
