/*
 * Handles clicks on an article's option icons, dispatching by view id to share, read on the web,
 * read later, or a picker of the cluster's other items. A Builder fills the fields of one
 * listener. Each of context, cluster, item and read-on-web listener is read by some click path, so
 * all must be set before the views are clicked. Read later changes the item inside its cluster,
 * stores the cluster and broadcasts the change.
 */
package com.elnovik.viewadapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elnovik.ItemViewActivity;
import com.elnovik.R;
import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.AppIndexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The options bar of an article: share, read on the web, read later, and the cluster's other
 * sources or its videos, each of which opens in the article view.
 */
public class ArticleOptionsListener implements View.OnClickListener {

    private Context mContext;
    private Clusters mCluster;
    private RelatedItems mItem;
    private ReadOnWebListener mReadOnWebListener;
    private String mShareTag;

    public interface ReadOnWebListener {
        void onReadOnWeb(RelatedItems item);
    }

    public static class Builder {
        /**
         * Each setter writes into this one instance and build returns it, so building twice gives
         * the same listener, not a copy.
         */
        private final ArticleOptionsListener mListener = new ArticleOptionsListener();

        public Builder from(Context context) {
            mListener.mContext = context;
            return this;
        }

        public Builder cluster(Clusters cluster) {
            mListener.mCluster = cluster;
            return this;
        }

        public Builder item(RelatedItems item) {
            mListener.mItem = item;
            return this;
        }

        public Builder readOnWebListener(ReadOnWebListener listener) {
            mListener.mReadOnWebListener = listener;
            return this;
        }

        /** Where the share came from, for analytics. */
        public Builder shareTag(String shareTag) {
            mListener.mShareTag = shareTag;
            return this;
        }

        public ArticleOptionsListener build() {
            return mListener;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imageViewShareIcon) {
            // The shared text is the title, a newline, then the item's app-index URI.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, mItem.getTitle() + "\n" + AppIndexUtils.getUri(mItem.getItemID()));
            mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.share)));
            AnalyticsManager.log("Item shared", EventParameter.from("From", mShareTag));
        } else if (id == R.id.imageViewWebviewIcon || id == R.id.containerReadOnSite) {
            mReadOnWebListener.onReadOnWeb(mItem);
        } else if (id == R.id.imageViewReadLaterIcon) {
            // Kept with its cluster, so the read-later list opens it without a fetch.
            mItem.readLater = !mItem.readLater;
            // The flag is toggled in memory first, so the stored cluster carries the new value;
            // the local broadcast with the item id lets listening screens update that item.
            RelatedItemDBAdapter.getInstance(mContext).storeCluster(mCluster);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                    new Intent("EVENT_READ_ITEM_CHANGED").putExtra("itemID", mItem.getItemID()));
        } else if (id == R.id.option_more_sources || id == R.id.option_videos) {
            showOtherItems(id == R.id.option_videos);
        }
    }

    private void showOtherItems(boolean videosOnly) {
        final List<RelatedItems> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (RelatedItems item : mCluster.getRelatedItems()) {
            // Videos mode keeps every video, the open item included; sources mode keeps every item
            // except the open one, compared by reference. Items and names grow together, so a
            // dialog index picks the matching item.
            if (videosOnly ? item.video : item != mItem) {
                items.add(item);
                names.add(item.getAssociatedSource() + ": " + item.getTitle());
            }
        }
        new AlertDialog.Builder(mContext)
                .setTitle(videosOnly ? R.string.videos : R.string.more_sources)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list dialog closes by itself on a pick, and the chosen item opens in
                        // a new article view.
                        mContext.startActivity(ItemViewActivity.newIntent(mContext, items.get(which).getItemID(), false));
                    }
                })
                .show();
    }
}
