/*
 * Shows the user's topics, read with getTopicsByType(0), as pages of a ViewPager with tabs in the
 * host activity's TabLayout, or an empty state when there are none. initPager reloads the list and
 * either builds MyTopicsAdapter once or gives the existing adapter the new list and notifies it.
 * It runs from onCreateView and again on each local event_topics_changed broadcast. Each page is a
 * SummaryViewFragment made from the perspective selected in the activity's PerspectivesView plus a
 * topic name. The visibility of the tab strip and the perspectives follows both the list contents
 * and whether this fragment is hidden.
 */
package com.elnovik.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovik.MainActivity;
import com.elnovik.ManageTopicsActivity;
import com.elnovik.R;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.model.Topic;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.views.PerspectivesView;

import java.util.List;

public class MyTopicsFragment extends Fragment {
    /**
     * The adapter receives this same list object, so the All topics entry that initTopics inserts
     * at index 0 also shows up here and counts in isEmpty checks.
     */
    private List<Topic> favTopics;
    /**
     * Set in onAttach by a cast, so the host must be a MainActivity.
     */
    private MainActivity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View emptyView;
    private TextView emptyViewTitle, emptySubtitle;
    private PerspectivesView perspectives;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        IntentFilter intentFilter = new IntentFilter("event_topics_changed");
        // The receiver lives from onCreate to onDestroy, not only while the view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    // Handle received messages
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("event_topics_changed")) {
                initPager();
            }
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_topics, container, false);
        favTopics = TopicDBAdapter.getInstance(getActivity()).getTopicsByType(0);
        perspectives = (PerspectivesView) getActivity().findViewById(R.id.perspectives);
        emptyView = view.findViewById(R.id.empty_view);
        emptyViewTitle = (TextView) view.findViewById(R.id.text_empty_title);
        emptySubtitle = (TextView) view.findViewById(R.id.text_empty_subtitle);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        // The tab layout and perspectives belong to the activity, so the styling set below changes
        // the host's shared views.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.white_alpha), ContextCompat.getColor(getActivity(), R.color.white));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
        initPager();
        return view;
    }

    public void initPager() {
        TopicDBAdapter dbAdapter = TopicDBAdapter.getInstance(getActivity());
        favTopics = dbAdapter.getTopicsByType(0);
        // A null or empty list shows the empty state; otherwise the pager is filled.
        if (favTopics == null || favTopics.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
            // The activity-level tab strip and perspectives are only shown when this fragment is
            // visible, because other fragments share them.
            if (!isHidden()) {
                activity.showPerspectives();
                tabLayout.setVisibility(View.VISIBLE);
            }
            if (viewPager != null) {
                MyTopicsAdapter adapter = (MyTopicsAdapter) viewPager.getAdapter();
                // The adapter is created once per pager; later calls reuse it with setTopics and
                // notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new MyTopicsAdapter(getChildFragmentManager(), favTopics);
                    tabLayout.setupWithViewPager(viewPager);
                    viewPager.setAdapter(adapter);

                    if (CommonUtilities.isRTL()) {
                        // In RTL the last position maps to list index 0. With 4 pages,
                        // setCurrentItem(3) opens index 0, the first topic, in the same way LTR
                        // opens position 0.
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                } else {
                    adapter.setTopics(favTopics);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tabs are shown only when the fragment is visible and has topics. The perspectives
        // are updated only when it becomes visible, because hiding leaves them to whichever
        // fragment is shown next.
        if (hidden || favTopics.isEmpty()) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
        if (!hidden) {
            if (favTopics.isEmpty()) {
                activity.hidePerspectives();
            } else {
                activity.showPerspectives();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_my_topics, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.menu_add_topic) {
            Intent intent = new Intent(getActivity(), ManageTopicsActivity.class);
            // The request is started on the activity, so the result goes to the activity's
            // onActivityResult with request code 5, not to this fragment.
            getActivity().startActivityForResult(intent, 5);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Hides the pager and tabs and shows the empty view with its icon padded by 32 dp. A non-empty
     * list gets the no-results title and keeps the perspectives; an empty one gets the empty-state
     * texts and hides them.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        Drawable empty_state_icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_mytopics_empty_state);
        emptyViewTitle.setCompoundDrawablesWithIntrinsicBounds(null, empty_state_icon, null, null);
        emptyViewTitle.setCompoundDrawablePadding(CommonUtilities.getSizeInDp(getActivity(), 32));
        if(!favTopics.isEmpty()){
            emptySubtitle.setText("");
            emptyViewTitle.setText(R.string.no_results_my_topics);
            if (!isHidden()) {
                activity.showPerspectives();
            }
        } else {
            emptyViewTitle.setText(getString(R.string.empty_state_my_topics_title));
            emptySubtitle.setText(getString(R.string.empty_state_my_topics_subtitle));
            if (!isHidden()) {
                activity.hidePerspectives();
            }
        }
    }

    private void hideEmptyView() {
        viewPager.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes the visibility hint on to the current page only when it is a SummaryViewFragment,
        // found by a tag built from the pager id and the current index.
        if (isVisibleToUser && viewPager != null && isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem());
            if (fragment instanceof SummaryViewFragment) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    /**
     * Maps pager positions to topic names, reversing the order for RTL, and rebuilds every page
     * when notified.
     */
    private class MyTopicsAdapter extends FragmentStatePagerAdapter {

        private List<Topic> topics;

        public MyTopicsAdapter(FragmentManager fm, List<Topic> topics) {
            super(fm);
            this.topics = topics;
            initTopics();
        }

        public void setTopics(List<Topic> tops) {
            topics = tops;
            initTopics();
        }

        /**
         * Changes the given list in place. With 3 topics an All topics entry goes to index 0,
         * giving 4 pages; a single topic gets no such entry, so it stays 1 page.
         */
        private void initTopics() {
            Topic allTopic = new Topic();
            allTopic.setTopicName(getString(R.string.all_topics));
            if (topics.size() > 1) {
                topics.add(0, allTopic);
            }
        }

        @Override
        public Fragment getItem(int position) {
            int index;
            // In case of RTL language, we need to reverse the order of pager adapter items
            if (CommonUtilities.isRTL()) {
                // With 4 pages in RTL, position 0 maps to index 3 and position 3 to index 0.
                index = ((getCount() - 1) - position);
            } else {
                index = position;
            }
            String topicName = topics.get(index).getTopicName();
            return SummaryViewFragment.getInstance(perspectives.getSelectedPerspective(), topicName);
        }

        @Override
        public int getCount() {
            // A null or empty list yields no pages.
            return topics != null && !topics.isEmpty() ? topics.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int index;
            // In case of RTL language, we need to reverse the order of pager adapter items
            if (CommonUtilities.isRTL()) {
                index = ((getCount() - 1) - position);
            } else {
                index = position;
            }
            return topics.get(index).getTopicName();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager recreate every page on notifyDataSetChanged,
            // so pages pick up the new topics and the current perspective.
            return POSITION_NONE;
        }
    }
}
