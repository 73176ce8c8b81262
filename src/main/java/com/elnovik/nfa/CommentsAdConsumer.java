package com.elnovik.nfa;

import android.support.v7.widget.RecyclerView;

import com.elnovik.viewadapters.v2.ads.AdAdapterV2;
import com.elnovik.viewadapters.v2.ads.NativeAd;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

import java.util.List;

/**
 * Native ads among comments: an ad row after every AD_INTERVAL comments that are there. Positions
 * count the rows after the list's headers; an ad row p holds ad p / (AD_INTERVAL + 1).
 */
public class CommentsAdConsumer extends DefaultFeedConsumer {

    private RecyclerView.Adapter mListAdapter;
    private int mCommentsCount;

    public CommentsAdConsumer(NativeAdsManager adsManager) {
        super(adsManager);
    }

    /** The adapter is the whole comment list: new ads add rows to it. */
    @Override
    public void setAdapter(AdAdapterV2 adapter) {
        mListAdapter = (RecyclerView.Adapter) adapter;
    }

    @Override
    public void consume(List<NativeAd> newAds) {
        mAds.addAll(newAds);
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    public void onDataCountChanged(List<?> comments) {
        mCommentsCount = comments.size();
    }

    /** Reaching each AD_INTERVAL-th comment asks for the ads still missing. */
    public void onCommentBind(int position) {
        if (position % AD_INTERVAL == 0 && missingAdsCount() > 0) {
            fill();
        }
    }

    @Override
    int getSlotsCount() {
        return mCommentsCount / AD_INTERVAL;
    }

    public int getFilledAdsCount() {
        return Math.min(mAds.size(), getSlotsCount());
    }

    public boolean isAdPosition(int position) {
        return (position + 1) % (AD_INTERVAL + 1) == 0 && position / (AD_INTERVAL + 1) < getFilledAdsCount();
    }

    /** The index in getAds of the ad at an ad row, or -1. */
    public int getAdPosition(int position) {
        return isAdPosition(position) ? position / (AD_INTERVAL + 1) : -1;
    }

    /** The index among the comments of a comment row. */
    public int getRealPosition(int position) {
        return position - Math.min(getFilledAdsCount(), position / (AD_INTERVAL + 1));
    }

    /** The row of the comment at this index among the comments: the inverse of getRealPosition. */
    public int getRowPosition(int commentIndex) {
        return commentIndex + Math.min(getFilledAdsCount(), commentIndex / AD_INTERVAL);
    }

    @Override
    public String getTag() {
        return "Comments";
    }

    @Override
    public int getAdType() {
        return ConfigFetcher.COMMENTS;
    }
}
