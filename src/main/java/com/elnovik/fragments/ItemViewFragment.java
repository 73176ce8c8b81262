/*
 * Shows one related item in a RecyclerView through ItemViewAdapter, then loads its preview
 * metadata and keeps polling its cluster's comments while the fragment is started. The item comes
 * from the local database when it is stored there with its cluster; otherwise a background cluster
 * task fetches it, and preview and comment loading starts only after one of these paths has set
 * relatedItem. Two flags, fetchedMetadata and commentsFetched, gate the one-time scroll to a
 * comment id passed in the arguments, and that scroll happens only after both loads have
 * succeeded. Pager visibility, stored from setUserVisibleHint, decides whether the two ad
 * consumers are active and whether analytics are logged. Font size changes go out as a local
 * broadcast, and each registered fragment re-reads the shared preference.
 */
package com.elnovik.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.elnovik.ItemViewActionListener;
import com.elnovik.R;
import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.model.ClusterComments;
import com.elnovik.model.Clusters;
import com.elnovik.model.Comment;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.RelatedItems;
import com.elnovik.nfa.CommentsAdConsumer;
import com.elnovik.nfa.DetailedAdConsumer;
import com.elnovik.social.CommentsManager;
import com.elnovik.tasks.GetClustersCommentsTask;
import com.elnovik.tasks.GetItemExtrasTask;
import com.elnovik.tasks.GetSingleClusterTask;
import com.elnovik.tasks.TaskListener;
import com.elnovik.utilities.AppIndexUtils;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.customtabs.CustomTabActivityHelper;
import com.elnovik.viewadapters.ItemViewAdapter;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

public class ItemViewFragment extends Fragment {

    public static String TAG = "ItemView";

    private ItemViewAdapter mAdapter;
    private ProgressBar progress;
    private Animation extra_zoom_in_animation;
    private PopupWindow popup;
    /**
     * Font step relative to the default size; changeFont keeps it in -3..3, and updateTextSize
     * passes it to the adapter.
     */
    int fontIncrement;
    private RelatedItems relatedItem;
    private ItemViewActionListener itemViewActionListener;
    private GetItemExtrasTask itemExtrasTask;
    private GetSingleClusterTask singleClusterTask;
    private GetClustersCommentsTask commentsTask;
    private RecyclerView recyclerView;
    private View errorView;

    private long relatedId;
    private boolean isShowingCluster;
    /**
     * Mirrors setUserVisibleHint, which can run before onCreateView, so onCreateView pushes the
     * stored value to the ad consumers.
     */
    private boolean isVisible;
    private boolean canShowAds;

    /**
     * Keeps the ids in the arguments Bundle so that they survive fragment recreation; a commentId
     * of -1 means there is no comment to scroll to, the same sentinel that scrollToComment uses.
     */
    public static ItemViewFragment getInstance(long id, boolean isShowingCluster, long commentId) {
        ItemViewFragment fragment = new ItemViewFragment();
        Bundle args = new Bundle();
        args.putLong("bundle_rel_item_id", id);
        args.putBoolean("bundle_showing_cluster", isShowingCluster);
        args.putLong("bundle_comment_id", commentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the font size action.
        setHasOptionsMenu(true);
        IntentFilter filter = new IntentFilter("event_font");
        filter.addAction("EVENT_READ_ITEM_CHANGED");
        // Registered for the fragment's whole lifetime and paired with the unregister call in
        // onDestroy; the receiver handles font events and read-state events.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, filter);
        commentsMgr = CommentsManager.getInstance(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the loaded metadata lets a recreated fragment skip the preview request in
        // fetchPreviewText.
        if (metadata != null) {
            outState.putParcelable("bundle_item_metadata", metadata);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ItemViewActionListener; the adapter and the
            // analytics call in fetchPreviewText both use it.
            itemViewActionListener = (ItemViewActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " This fragment activity must implement ReadOnWebListener ");
        }
    }

    private CommentsAdConsumer commentsAdConsumer;
    private DetailedAdConsumer detailedAdConsumer;
    private ItemMetadata metadata;
    /**
     * Set once the preview metadata is in place; together with commentsFetched it allows
     * scrollToComment to run.
     */
    private boolean fetchedMetadata;
    private CommentsManager commentsMgr;
    private boolean commentsFetched;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_view, container, false);

        // Runs the comment polling runnable on the UI thread; it must exist before onStart, which
        // posts to it.
        mHandler = new Handler(Looper.getMainLooper());
        fontIncrement = SharedPreference.readInteger("font_size", 0);
        extra_zoom_in_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.extra_zoom_in_animation);
        popup = new PopupWindow(getActivity());
        popup.setAnimationStyle(R.style.popupAnimation);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        // Missing arguments fall back to id 0 and cluster mode.
        relatedId = getArguments().getLong("bundle_rel_item_id", 0l);
        isShowingCluster = getArguments().getBoolean("bundle_showing_cluster", true);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        errorView = view.findViewById(R.id.error);
        // fetchedMetadata becomes true even if the bundle held no metadata; metadata then stays
        // null and fetchPreviewText requests it again.
        if (savedInstanceState != null) {
            metadata = savedInstanceState.getParcelable("bundle_item_metadata");
            fetchedMetadata = true;
        }
        LogUtils.LOGI("Related item query", "" + relatedId);
        RelatedItemDBAdapter relatedItemDBAdapter = RelatedItemDBAdapter.getInstance(getActivity());
        relatedItem = relatedItemDBAdapter.getRelatedItemsWithServerId((int) relatedId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Consumers and adapter reference each other: the adapter places the consumers' ads, and
        // the consumers notify the adapter when ads arrive.
        commentsAdConsumer = new CommentsAdConsumer(getCommentsAdManager());
        detailedAdConsumer = new DetailedAdConsumer(getCrossPromoAdManager(), recyclerView);
        mAdapter = new ItemViewAdapter(getActivity(), recyclerView, itemViewActionListener, commentsAdConsumer, detailedAdConsumer);
        detailedAdConsumer.setAdapter(mAdapter);
        commentsAdConsumer.setAdapter(mAdapter);
        // setUserVisibleHint skipped the consumers while they were null, so the current visibility
        // is applied here.
        commentsAdConsumer.setVisible(isVisible);
        detailedAdConsumer.setVisible(isVisible);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private long lastLoadTime = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only forward motion (right or down) marks the list as scrolled; scrolling back
                // up does not.
                if (dx > 0 || dy > 0) {
                    mAdapter.setHasScrolled(true);
                }
                // Throttles ad refills to at most one every 5 seconds, and only while the page is
                // visible; lastLoadTime starts at 0, so the first qualifying scroll refills.
                if (DateTimeUtil.millisSince(lastLoadTime) > 5000 && isVisible) {
                    lastLoadTime = System.currentTimeMillis();
                    fillAds();
                }
            }
        });

        // A stored item with its cluster renders at once; otherwise the list is hidden behind a
        // spinner until the single-cluster request returns.
        if ((relatedItem != null && relatedItem.clusters != null)) {
            mAdapter.setModels(relatedItem, isShowingCluster);
            fetchPreviewAndComments();
        } else {
            recyclerView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            singleClusterTask = new GetSingleClusterTask(new GetSingleClusterTask.GetSingleClusterTaskListener() {
                @Override
                public void onError() {
                    if (progress == null || mAdapter == null) return;
                    progress.setVisibility(View.GONE);
                    // When loading fails, the item's app-index URI opens in a custom tab and the
                    // host activity closes instead of showing an empty page.
                    CustomTabActivityHelper.readArticle(getActivity(), AppIndexUtils.getUri(relatedId).toString());
                    getActivity().finish();
                }

                @Override
                public void onSuccess(Clusters result) {
                    progress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Ignores a result that arrives after cancellation in onDestroy or after the
                    // fragment was detached.
                    if (singleClusterTask.isCancelled() || !isAdded()) return;
                    result.setRelatedItems(null);
                    relatedItem = result.getRelatedItem(relatedId);
                    // If the fetched cluster has no item with this id, nothing is rendered and
                    // neither preview nor comments are fetched.
                    if (relatedItem == null) return;
                    relatedItem.clusters = result;
                    mAdapter.setModels(relatedItem, isShowingCluster);
                    mAdapter.notifyDataSetChanged();
                    fetchPreviewAndComments();
                }
            }, getActivity());
            // Uses the thread pool so that this task runs alongside the preview and comment tasks
            // rather than queueing behind them on the serial executor.
            singleClusterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, relatedId);
        }
        // A page that is already visible when its view is created takes over both ad managers at
        // once.
        if (isVisible) {
            getCommentsAdManager().setActiveConsumer(commentsAdConsumer);
            getCrossPromoAdManager().setActiveConsumer(detailedAdConsumer);
        }
        return view;
    }

    /**
     * Requires relatedItem with its clusters set. Cached comments from CommentsManager show first,
     * then the poll chain starts; onStart removes any pending run before it posts, so only one
     * chain runs.
     */
    private void fetchPreviewAndComments() {
        if (CommentsManager.isEnabled()) {
            ClusterComments clusterComments = commentsMgr.getClusterComments(getItem().clusters.clusterID);
            if (clusterComments != null) {
                mAdapter.setComments(clusterComments);
            }
            mHandler.post(fetchCommentsRunnable);
        }
        fetchPreviewText();
    }

    /**
     * Sets OnClickListeners for each font edit button
     */
    private void setFontOnClickListeners(View layout) {
        ImageView mImgFontPlus = (ImageView) layout.findViewById(R.id.imgFontPlus);
        ImageView mImgFontMinus = (ImageView) layout.findViewById(R.id.imgFontMinus);

        // One listener serves both buttons and branches on the clicked view's id.
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(extra_zoom_in_animation);
                if (v.getId() == R.id.imgFontPlus) {
                    changeFont(true);
                } else if (v.getId() == R.id.imgFontMinus) {
                    changeFont(false);
                }
            }
        };

        mImgFontPlus.setOnClickListener(mClickListener);
        mImgFontMinus.setOnClickListener(mClickListener);
    }

    /**
     * Increase or decrease the font based on the isAdd argument
     */
    private void changeFont(boolean isAdd) {
        // Re-reads the preference so that every open fragment steps from the same stored value. At
        // 3, a plus click returns unchanged; at 2, it stores 3.
        fontIncrement = SharedPreference.readInteger("font_size_item", 0);
        if ((isAdd && fontIncrement > 2) || (!isAdd && fontIncrement < -2)) {
            // maximum limit for increasing and decreasing font size has reached
            return;
        }

        if (isAdd) fontIncrement++;
        else fontIncrement--;

        SharedPreference.writeInteger("font_size_item", fontIncrement);

        // The fragment does not resize its own text here; its receiver gets this broadcast like
        // every other fragment and calls updateTextSize.
        Intent intent = new Intent("event_font");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    protected void showPopupWindow() {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout popupRight = (LinearLayout) getActivity().findViewById(R.id.popupRight);
        // With a non-null root, LayoutInflater attaches the popup layout to popupRight and returns
        // that root, so the lookups below search inside it.
        View layout = layoutInflater.inflate(R.layout.font_popup_layout, popupRight);

        ImageView imgFontMinus = (ImageView) layout.findViewById(R.id.imgFontMinus);
        ImageView imgFontPlus = (ImageView) layout.findViewById(R.id.imgFontPlus);

        // Each button is sized to the theme's action bar height minus 16 and is 35 wide, both
        // values going through CommonUtilities.getSizeInDp.
        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int actionbarHeight = (int) styledAttributes.getDimension(0, 0);
        actionbarHeight = actionbarHeight - CommonUtilities.getSizeInDp(getActivity(), 16);
        // TypedArray instances must be recycled after their values are read.
        styledAttributes.recycle();
        imgFontMinus.setLayoutParams(new LinearLayout.LayoutParams(CommonUtilities.getSizeInDp(getActivity(), 35),
                actionbarHeight));
        imgFontPlus.setLayoutParams(new LinearLayout.LayoutParams(CommonUtilities.getSizeInDp(getActivity(), 35),
                actionbarHeight));
        setFontOnClickListeners(layout);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // A background drawable is what lets a focusable PopupWindow close on outside touches and
        // the back key.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(layout, Gravity.TOP | Gravity.RIGHT,
                0, CommonUtilities.getSizeInDp(getActivity(), 25));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The font action toggles the popup; the result still comes from the superclass.
        if (id == R.id.actionFontSize) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                showPopupWindow();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateTextSize() {
        fontIncrement = SharedPreference.readInteger("font_size_item", 0);
        mAdapter.onTextSizeChanged(fontIncrement);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row so that changes made while paused, such as read state or text size,
        // show on return.
        if (mAdapter != null) {
            mAdapter.onResume();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Tasks still running are cancelled so that their callbacks do not touch this fragment
        // after destruction; the comment task is handled earlier, in onStop.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        if (itemExtrasTask != null && itemExtrasTask.getStatus() != AsyncTask.Status.FINISHED)
            itemExtrasTask.cancel(true);
        if (singleClusterTask != null && singleClusterTask.getStatus() != AsyncTask.Status.FINISHED)
            singleClusterTask.cancel(true);
        mAdapter.unregisterObserver();
        detailedAdConsumer.onDestroy();
        commentsAdConsumer.onDestroy();
        recyclerView.clearOnScrollListeners();
        super.onDestroy();
    }

    private void fetchPreviewText() {
        // Restored metadata is shown without a network call; otherwise the preview spinner shows
        // until the extras task answers.
        if (metadata != null) {
            mAdapter.setPreviewTextProgressVisibility(View.GONE);
            mAdapter.setItemData(metadata);
        } else {
            mAdapter.setPreviewTextProgressVisibility(View.VISIBLE);
            final long previewTaskStart = System.currentTimeMillis();
            itemExtrasTask = new GetItemExtrasTask(new TaskListener<ItemMetadata>() {
                @Override
                public void onSuccess(ItemMetadata result) {
                // Logs the open event only for the visible page, so pages preloaded off screen by
                // the pager are not counted; the load time is milliseconds since the request
                // started.
                if (isVisible) {
                    long loadTime = System.currentTimeMillis() - previewTaskStart;
                    String from = isShowingCluster ? "Summary" : "More coverage";

                    AnalyticsManager.log("User opened on item",
                            EventParameter.from("Source", relatedItem.associatedSource),
                            EventParameter.from("Primary topic of item", relatedItem.clusters.getPrimaryTopic()),
                            EventParameter.from("From", from),
                            EventParameter.from("Item index in summary", itemViewActionListener.currentPagerIndex()),
                            EventParameter.from("Load time", loadTime)
                    );
                }
                    metadata = result;
                    mAdapter.setItemData(metadata);
                    mAdapter.setPreviewTextProgressVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    // Marks this half of the precondition for scrollToComment, which then tries to
                    // scroll in case the comments arrived first.
                    fetchedMetadata = true;
                    scrollToComment();
                }

                @Override
                public void onError() {
                    // On failure the spinner hides, metadata stays null and fetchedMetadata stays
                    // false, so a pending scroll to a comment never fires.
                    if (mAdapter != null) {
                        mAdapter.setPreviewTextProgressVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }, getActivity());
            itemExtrasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, relatedItem.getItemID());

        }
    }

    /**
     * Reposts itself every 30 seconds, so comments keep refreshing until onStop clears every
     * callback on mHandler; onStart posts it again.
     */
    private Runnable fetchCommentsRunnable = new Runnable() {
        @Override
        public void run() {
            fetchComments();
            // Reschedules itself after each fetch: at once, then every 30 s, until onStop clears
            // the handler.
            mHandler.postDelayed(this, 30 * 1000);
        }
    };

    private void fetchComments() {
        LogUtils.LOGI(CommentsManager.TAG, " fetching comments");
        commentsTask = new GetClustersCommentsTask(getActivity(), new TaskListener<ClusterComments>() {
            @Override
            public void onSuccess(ClusterComments result) {
                // Merges the result into the shared CommentsManager cache, then reads back this
                // cluster's merged entry for the adapter.
                commentsMgr.addClusterComments(result);
                mAdapter.setComments(commentsMgr.getClusterComments(getItem().clusters.clusterID));
                mAdapter.notifyDataSetChanged();
                // Marks the comments half of the precondition for scrollToComment.
                commentsFetched = true;
                scrollToComment();
                LogUtils.LOGI(CommentsManager.TAG, " fetched comments");
                // New comments may open ad slots, so both consumers are refilled.
                fillAds();
            }

            @Override
            public void onError() {
                LogUtils.LOGI(CommentsManager.TAG, " error fetching comments");
            }
        });
        // The request is keyed by relatedId, not by the cluster id used for the cache lookups.
        commentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, relatedId);
    }

    private void scrollToComment() {
        // Runs only after both the preview and the comments have loaded, whichever finishes last.
        if (!commentsFetched || !fetchedMetadata) return;
        long commentId = getArguments().getLong("bundle_comment_id", -1);
        if (commentId != -1) {
            // Resetting the argument makes the scroll happen once; later 30-second refreshes look
            // up -1, and the user's position is not pulled back.
            getArguments().putLong("bundle_comment_id", -1);
        }
        int commentPos = mAdapter.positionOfComment(commentId);
        if (commentPos != -1) {
            recyclerView.scrollToPosition(commentPos);
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Font events resize the text; read or tag events rebind row 0 with a payload, so the
            // adapter can update that row alone. Any itemID other than -1 triggers this, without
            // comparing it to this page's item.
            if (intent.getAction().equals("event_font")) {
                updateTextSize();
            }
            else if (intent.getAction().equals("EVENT_READ_ITEM_CHANGED") || intent.getAction().equals("EVENT_ITEM_TAGGED")) {
                long itemID = intent.getLongExtra("itemID", -1);
                if (mAdapter != null && itemID != -1) {
                    mAdapter.notifyItemChanged(0, "EVENT_READ_ITEM_CHANGED");
                }
            }
        }
    };

    private Handler mHandler;

    /**
     * Once the item is shown, the comment poll runs again: at once, and then every 30 seconds.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Polling resumes only once the item and its cluster are known and comments are enabled;
        // removing first prevents two chains from running.
        if (relatedItem != null && relatedItem.clusters != null && CommentsManager.isEnabled()) {
            mHandler.removeCallbacks(fetchCommentsRunnable);
            mHandler.post(fetchCommentsRunnable);
        }
    }

    /**
     * Stops the comment poll and cancels a comment fetch that has not finished. The item and
     * preview loads go on while stopped; onDestroy cancels them.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (commentsTask != null && commentsTask.getStatus() != AsyncTask.Status.FINISHED)
            commentsTask.cancel(true);
        // Passing null clears every pending callback and message on this handler, which ends the
        // poll chain.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Before onCreateView the consumers are null, and only the flag is stored.
        if (commentsAdConsumer != null && detailedAdConsumer != null) {
            commentsAdConsumer.setVisible(isVisible);
            detailedAdConsumer.setVisible(isVisible);
            if (isVisible) {
                // The visible page takes over both shared ad managers so that ads go to its
                // consumers, then asks for any missing ones.
                getCommentsAdManager().setActiveConsumer(commentsAdConsumer);
                getCrossPromoAdManager().setActiveConsumer(detailedAdConsumer);
                fillAds();
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public RelatedItems getItem() {
        return relatedItem;
    }

    /**
     * Scrolls to the comment's row among comments and ads, plus 3. For example, the comment at
     * index 6, after one comment ad, scrolls to 10.
     */
    public void onCommentPosted(Comment comment, int position) {
        int compensation = ItemViewAdapter.HEADER_ITEMS_COUNT;
        // getRowPosition converts a comment index into a row index that counts the comment ads
        // placed before it.
        int postPosition = commentsAdConsumer.getRowPosition(position) + compensation;
        mAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(postPosition);

    }

    public long getRelatedId() {
        return relatedId;
    }

    /**
     * Uses the same row arithmetic as onCommentPosted to scroll to the replied comment's row.
     */
    public void onCommentReplied(Comment comment, int position) {
        int compensation = ItemViewAdapter.HEADER_ITEMS_COUNT;
        int replyPosition = commentsAdConsumer.getRowPosition(position) + compensation;
        mAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(replyPosition);
    }

    /**
     * Only rebinds the rows; it keeps no comment state of its own.
     */
    public void onCommentReported(Comment comment) {
        mAdapter.notifyDataSetChanged();
    }

    public void onCommentVoted(Comment comment, boolean up) {
        mAdapter.notifyDataSetChanged();
    }

    private void fillAds() {
        // Off-screen pages and a detached fragment never request ads.
        if (!isVisible || getActivity() == null) return;
        if (getCommentsAdManager() != null && commentsAdConsumer.missingAdsCount() > 0)
            getCommentsAdManager().fillConsumer(commentsAdConsumer);
        if (getCrossPromoAdManager() != null && detailedAdConsumer.missingAdsCount() > 0) {
            getCrossPromoAdManager().fillConsumer(detailedAdConsumer);
        }
    }

    public NativeAdsManager getCommentsAdManager() {
        // The host activity must implement NativeAdsManager.INativeAdActivity and provide at least
        // two managers: index 0 serves comment ads, and index 1 serves the cross-promo ads.
        return ((NativeAdsManager.INativeAdActivity) getActivity()).getManagers().get(0);
    }

    public NativeAdsManager getCrossPromoAdManager() {
        return ((NativeAdsManager.INativeAdActivity) getActivity()).getManagers().get(1);
    }
}
