/*
 * Shows a list of row models with native ads slotted in at positions the ad consumer picks. Ad
 * rows live in a map keyed by adapter position, and every change to the models or the ads rebuilds
 * that map and refreshes the whole list. Positions are translated both ways: modelIndex turns an
 * adapter position into a model index, and position does the reverse. The lifecycle calls pass
 * through to the consumer, which refills ads on resume and is destroyed with the adapter.
 */
package com.elnovik.viewadapters.v2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elnovik.model.SoapboxEntry;
import com.elnovik.nfa.AdConsumerV2;
import com.elnovik.utilities.Predicate;
import com.elnovik.viewadapters.v2.ads.AdAdapterV2;
import com.elnovik.viewadapters.v2.ads.NativeAd;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.delegators.NativeAdDelegate;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPostModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Community rows (entries, and in the detailed view comments) with the ad consumer's ads at the
 * positions it gives, one row per loaded ad, while the rows reach that far.
 */
public class SoapboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdAdapterV2 {

    /**
     * Plain rows use 0, below the delegate types that start at 100, so the two ranges never clash.
     */
    private static final int TYPE_ROW = 0;

    /** A row bound into the entry row's views. */
    public interface Row {
        void bind(SoapboxPostModel.ViewHolder holder);
    }

    private final AdConsumerV2 mAdConsumer;
    private final AdapterDelegatesManager<NativeAdItem> mDelegates;
    private final List<RecyclerViewModel<?, RecyclerView.ViewHolder>> mModels = new ArrayList<>();
    /**
     * Keyed by adapter position, which SparseArray keeps sorted; the translation loops rely on
     * that order.
     */
    private final SparseArray<NativeAdItem> mAdRows = new SparseArray<>();

    public SoapboxAdapter(Activity activity, AdConsumerV2 adConsumer) {
        mAdConsumer = adConsumer;
        mDelegates = new AdapterDelegatesManager<>(activity);
        mDelegates.addDelegate(new NativeAdDelegate(activity));
    }

    private void placeAds() {
        mAdRows.clear();
        List<Integer> positions = mAdConsumer.getPositions(mModels, null);
        List<NativeAd> ads = mAdConsumer.getNativeAds();
        // Pairs the i-th position with the i-th ad, stopping at the shorter list; null ads and
        // positions past the rows placed so far are skipped. With 10 models and positions 3, 8 and
        // 20, 3 and 8 are kept and 20 is dropped, since only 12 rows exist by then.
        for (int i = 0; i < positions.size() && i < ads.size(); i++) {
            if (ads.get(i) != null && positions.get(i) <= mModels.size() + mAdRows.size()) {
                mAdRows.put(positions.get(i), ads.get(i));
            }
        }
        notifyDataSetChanged();
    }

    private int modelIndex(int position) {
        int index = position;
        // Subtracts one for each ad row before the position: with ads at 2 and 5, position 6 is
        // model 4.
        for (int i = 0; i < mAdRows.size() && mAdRows.keyAt(i) < position; i++) {
            index--;
        }
        return index;
    }

    private int position(int modelIndex) {
        int position = modelIndex;
        // Each ad at or before the running position pushes it on by one, so model 4, with ads at 2
        // and 5, lands at 6.
        for (int i = 0; i < mAdRows.size() && mAdRows.keyAt(i) <= position; i++) {
            position++;
        }
        return position;
    }

    private static SoapboxEntry entryOf(RecyclerViewModel<?, RecyclerView.ViewHolder> model) {
        return model instanceof SoapboxPostModel ? ((SoapboxPostModel) model).getEntry() : null;
    }

    public void setData(List<RecyclerViewModel<?, RecyclerView.ViewHolder>> models) {
        mModels.clear();
        mModels.addAll(models);
        placeAds();
    }

    public void clear() {
        setData(new ArrayList<RecyclerViewModel<?, RecyclerView.ViewHolder>>());
    }

    public void addModel(RecyclerViewModel<?, RecyclerView.ViewHolder> model, int index) {
        mModels.add(index, model);
        placeAds();
    }

    public void removeEntries(Predicate<SoapboxEntry> predicate) {
        Iterator<RecyclerViewModel<?, RecyclerView.ViewHolder>> iterator = mModels.iterator();
        while (iterator.hasNext()) {
            SoapboxEntry entry = entryOf(iterator.next());
            if (entry != null && predicate.apply(entry)) {
                iterator.remove();
            }
        }
        placeAds();
    }

    public void removeEntry(final SoapboxEntry entry) {
        removeEntries(new Predicate<SoapboxEntry>() {
            @Override
            public boolean apply(SoapboxEntry other) {
                // Entries match by id, not by reference, so a changed copy of an entry removes the
                // listed one.
                return other.getId() == entry.getId();
            }
        });
    }

    /** The position of the entry with this id, or -1. */
    public int indexById(long id) {
        for (int i = 0; i < mModels.size(); i++) {
            SoapboxEntry entry = entryOf(mModels.get(i));
            if (entry != null && entry.getId() == id) {
                return position(i);
            }
        }
        return -1;
    }

    @Override
    public void onAdConsumed(List<NativeAd> ads) {
        placeAds();
    }

    @Override
    public int getItemCount() {
        return mModels.size() + mAdRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        NativeAdItem ad = mAdRows.get(position);
        return ad == null ? TYPE_ROW : mDelegates.getItemViewType(ad, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_ROW ? SoapboxPostModel.createViewHolder(parent) : mDelegates.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NativeAdItem ad = mAdRows.get(position);
        if (ad == null) {
            ((Row) mModels.get(modelIndex(position))).bind((SoapboxPostModel.ViewHolder) holder);
        } else {
            mDelegates.onBindViewHolder(ad, position, holder);
        }
    }

    /** Asks for the missing ads on return. */
    public void onResume() {
        mAdConsumer.fill();
    }

    /** Nothing to stop: ads wait in their manager while the list is away. */
    public void onPause() {
    }

    public void onDestroy() {
        mAdConsumer.onDestroy();
    }
}
