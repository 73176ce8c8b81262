/*
 * Keeps one feed's state in three fields: the list view, the clusters of the last load and the
 * current perspective number. load either builds a server path from the topic argument and the
 * perspective, or reads the stored clusters for Read later. Both routes end in onSuccess, which
 * keeps the clusters and fills the list with their first items' titles. A local receiver,
 * registered in onCreateView and removed in onDestroyView, reloads on a perspective change but
 * only redraws on a font change. Taps read mClusters by position, so its order must match the
 * adapter's rows.
 */
package com.elnovik.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovik.ItemViewActivity;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Topic;
import com.elnovik.tasks.GetNewsListTask;
import com.elnovik.tasks.TaskListener;
import com.elnovik.utilities.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed of one topic: its clusters from the server in the order of the perspective, each shown
 * by its first item. All news shows every cluster, All topics those of the followed topics; Read
 * later the stored ones kept to read later. A tap stores the cluster and opens its first item in
 * the article view, for the page ad's result; a perspective change loads the feed again, and so
 * does being shown. The rows' text follows the font step of the list.
 */
public class SummaryViewFragment extends Fragment implements TaskListener<Clusters[]> {

    private ListView mList;
    /**
     * Holds the clusters in the same order as the adapter's rows. It stays null until the first
     * onSuccess.
     */
    private List<Clusters> mClusters;
    /**
     * Starts from the argument and is replaced by each perspective broadcast. It is sent as the
     * perspective query parameter.
     */
    private int mPerspective;

    public static SummaryViewFragment getInstance(int perspective, String topicName) {
        SummaryViewFragment fragment = new SummaryViewFragment();
        Bundle args = new Bundle();
        args.putInt("selected_perspective", perspective);
        args.putString("topic", topicName);
        fragment.setArguments(args);
        return fragment;
    }

    private final BroadcastReceiver mPerspectiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A font change only needs the rows redrawn. invalidateViews makes getView run again,
            // and getView reads the new text size.
            if (intent.getAction().equals("event_font")) {
                mList.invalidateViews();
                return;
            }
            // A broadcast without the extra keeps the current perspective, but the feed is still
            // reloaded.
            mPerspective = intent.getIntExtra("selected_perspective", mPerspective);
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        mList = (ListView) view.findViewById(R.id.list);
        mList.setEmptyView(view.findViewById(R.id.empty_view));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Clusters cluster = mClusters.get(position);
                RelatedItemDBAdapter db = RelatedItemDBAdapter.getInstance(getActivity());
                // The server's copy keeps the read-later marks of the stored one.
                for (RelatedItems item : cluster.getRelatedItems()) {
                    RelatedItems stored = db.getRelatedItemsWithServerId((int) item.getItemID());
                    // The flag is ORed, so if either copy is marked the result is marked. For
                    // example, server false and stored true gives true, and storing the server
                    // copy next never clears a mark. An item not stored yet gives null and keeps
                    // its own flag.
                    item.readLater |= stored != null && stored.readLater;
                }
                db.storeCluster(cluster);
                // Started from the activity rather than the fragment, with request code 4, so the
                // result is delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(ItemViewActivity.newIntent(getActivity(),
                        cluster.getRelatedItems().get(0).getItemID(), true), 4);
            }
        });
        mPerspective = getArguments().getInt("selected_perspective");
        IntentFilter filter = new IntentFilter("event_perspective_changed");
        filter.addAction("event_font");
        // Registered on every view creation and unregistered in onDestroyView, which keeps the
        // pair balanced as the view is rebuilt.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPerspectiveReceiver, filter);
        load();
        // The visible hint may have arrived before the view existed, when setUserVisibleHint
        // skipped its work. The perspectives row is therefore set here as well.
        if (getUserVisibleHint()) {
            showPerspectivesIfRequired();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without a view, mList is still null and onCreateView will do the load itself, so nothing
        // is done here.
        if (isVisibleToUser && getView() != null) {
            load();
            showPerspectivesIfRequired();
        }
    }

    /** A tab's feed shows the perspectives row as MainActivity says; My topics' pages leave it to their tab. */
    private void showPerspectivesIfRequired() {
        // Acts only when the fragment is hosted directly by a MainActivity. Nested pages and other
        // hosts leave the row alone.
        if (getParentFragment() == null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity.shouldShowPerspectives()) {
                activity.showPerspectives();
            } else {
                activity.hidePerspectives();
            }
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPerspectiveReceiver);
        super.onDestroyView();
    }

    /** All news is the tab's feed tagged "perspective", whichever language named it. */
    private void load() {
        String topic = getArguments().getString("topic");
        // Read later is recognised by comparing the topic with the localized string, so the
        // argument must be that same string in the current language. Stored clusters skip the
        // network and go straight to onSuccess.
        if (getString(R.string.read_later).equals(topic)) {
            onSuccess(RelatedItemDBAdapter.getInstance(getActivity()).getReadLaterClusters());
            return;
        }
        // For example, with news language "en" and perspective 2 the path starts
        // "news/clusters?lang=en&perspective=2".
        String path = "news/clusters?lang=" + LocaleManager.getInstance().findNewsLang() + "&perspective=" + mPerspective;
        if (getString(R.string.all_topics).equals(topic)) {
            List<String> followed = new ArrayList<>();
            // The names of the type 0 topics are joined with commas and encoded once; for example,
            // Sports and World become Sports%2CWorld. An empty list sends an empty topic value.
            for (Topic each : TopicDBAdapter.getInstance(getActivity()).getTopicsByType(0)) {
                followed.add(each.getTopicName());
            }
            path += "&topic=" + Uri.encode(TextUtils.join(",", followed));
        } else if (!"perspective".equals(getTag())) {
            path += "&topic=" + Uri.encode(topic);
        }
        new GetNewsListTask<>(getActivity(), Clusters[].class, this).execute(path);
    }

    @Override
    public void onSuccess(Clusters[] clusters) {
        // A result that arrives after the fragment has left its activity is dropped, because the
        // adapter needs the activity as its context.
        if (getActivity() == null) {
            return;
        }
        // Arrays.asList gives a fixed-size list backed by the array, which is enough here since
        // the list is only read by position.
        mClusters = Arrays.asList(clusters);
        String[] titles = new String[clusters.length];
        for (int i = 0; i < clusters.length; i++) {
            // Every cluster needs at least one related item. The row shows the first item's title,
            // which is the same item a tap opens.
            titles[i] = clusters[i].getRelatedItems().get(0).getTitle();
        }
        mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // The size is read again on every getView call, so after a font broadcast
                // invalidateViews applies the new size without a new adapter.
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, UIUtils.getListTextSize(getContext(), R.dimen.text_size_medium));
                return row;
            }
        });
    }

    /**
     * A failed load leaves the previous list and clusters as they were.
     */
    @Override
    public void onError() {
    }
}
