/*
 * Shows a feed of user posts and polls in a RecyclerView and feeds native ads into it while the
 * user scrolls. refresh() clears the adapter and runs GetUserGeneratedContentTask. On success,
 * transform() filters and converts the entries into view models, and the raw list is kept in data
 * along with fetchTime. Both are saved with the instance state and reused on restore unless they
 * are more than ten minutes old. Item actions arrive through the SoapboxActionListener methods,
 * which call SoapboxManager and then patch the adapter, and manager errors are routed to
 * handleError. Listeners are added in onResume and removed in onPause; compose/edit uses request
 * code 6 and sign-in uses 7.
 */
package com.elnovik.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovik.ComposeSoapboxEntryActivity;
import com.elnovik.DetailedSoapboxActivity;
import com.elnovik.LoginActivity;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.extras.DataManager;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.nfa.DefaultFeedConsumer;
import com.elnovik.nfa.SoapboxAdConsumer;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SoapboxManager;
import com.elnovik.social.UserProfileManager;
import com.elnovik.tasks.GetUserGeneratedContentTask;
import com.elnovik.tasks.TaskListener;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.Predicate;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.viewadapters.v2.SoapboxActionListener;
import com.elnovik.viewadapters.v2.SoapboxAdapter;
import com.elnovik.viewadapters.v2.VerticalSpaceItemDecoration;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPollModel;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPostModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the adapter's action callbacks, so taps, votes and moderation actions on list items
 * come back to this fragment.
 */
public class CommunityFragment extends Fragment implements SoapboxActionListener {

    private SoapboxAdapter soapboxAdapter;
    private SwipeRefreshLayout swipeToRefresh;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private View emptyView;
    private FloatingActionButton fab;
    private SoapboxManager soapboxManager;
    private CommentsManager commentsManager;
    /**
     * Raw entries from the last non-empty fetch, unfiltered, so transform() filters them again on
     * restore; null makes onCreateView fetch instead of rebuilding.
     */
    private ArrayList<SoapboxEntry> data;
    private TextView emptyViewTitle;
    /**
     * Time of the last successful fetch; it stays 0 until the first success, so hasDataExpired()
     * reports expired before then.
     */
    private long fetchTime;
    private GetUserGeneratedContentTask getUserGeneratedContentTask;
    private MainActivity mainActivity;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True while fillAdsRunnable is queued, so fast scrolling cannot post it again before it runs;
     * the runnable resets it.
     */
    private boolean postedFillRunnable;

    /**
     * Receives only errors and forwards them to handleError; it is registered only between
     * onResume and onPause.
     */
    private SoapboxManager.SoapboxListener soapboxListener = new SoapboxManager.SoapboxListener() {

        @Override
        public void onError(int error, Object... obj) {
            CommunityFragment.this.handleError(error, obj);
        }
    };

    private CommentsManager.BaseCommentListener commentsListener = new CommentsManager.BaseCommentListener() {

        @Override
        public void onLogin(boolean isSilentLogin, ArrayList<LoginIdentity> loginIdentities) {
            // The identity chooser opens only when the manager returns at least one identity and
            // this fragment is the visible one.
            if (loginIdentities != null && !loginIdentities.isEmpty() && isVisible) {
                ChooseIdentityDialog.newInstance(loginIdentities)
                        .show(getFragmentManager(), "choose_identity");
            }
        }
    };

    private DefaultFeedConsumer adConsumer;

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Returns early when detached or when the host activity is gone, so the adapter is
            // never touched without a host.
            if (!isAdded() || CommonUtilities.isActivityDestroyed(getActivity())) {
                LogUtils.LOGW("WARNING", "BroadcastReceiver while fragment detached");
                return;
            }

            if (intent.getAction().equals("event_font")) {
                if (soapboxAdapter != null) {
                    // A font change rebinds every row by notifying the whole range; change
                    // animations are disabled below, so rows redraw without a crossfade.
                    soapboxAdapter.notifyItemRangeChanged(0, soapboxAdapter.getItemCount());
                }
            }
        }
    };
    /**
     * Mirrors the last setUserVisibleHint value; it starts false and gates FAB toggling, ad
     * filling and the identity dialog.
     */
    private boolean isVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soapboxManager = SoapboxManager.getInstance(getContext());
        commentsManager = CommentsManager.getInstance(getContext());
        if (savedInstanceState != null) {
            // Reapplies the hidden flag that onSaveInstanceState stored, so a recreated fragment
            // does not reappear over the visible one.
            if (savedInstanceState.getBoolean("hidden", false)) {
                getFragmentManager().beginTransaction().hide(CommunityFragment.this).commit();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_live, container, false);

        // The FAB belongs to the activity layout, not this fragment's view, so its click listener
        // is replaced each time the view is created.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When composing is not allowed, an anonymous account not yet linked to social
                // gets the link flow and everyone else gets signup; both use request code 7, so a
                // successful login leads straight to compose.
                if (SoapboxManager.isAllowedToCompose()) {
                    startComposeActivity();
                } else {
                    boolean accountLinkedError = CommentsManager.isLoggedInAnonymously() && !CommentsManager.isAnonymousLinkedToSocial();
                    if (accountLinkedError) {
                        startSignInActivity(LoginActivity.ACTION_LINK, true);
                    } else {
                        startSignInActivity(LoginActivity.ACTION_SIGNUP, true);
                    }
                }
            }
        });

        swipeToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_view);
        swipeToRefresh.setColorSchemeColors(
                getResources().getColor(R.color.primary), getResources().getColor(R.color.secondary));

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_fragment);
        emptyView = v.findViewById(R.id.empty_view);
        emptyViewTitle = (TextView) v.findViewById(R.id.text_empty_title);
        emptyViewTitle.setText(getString(R.string.empty_state_live));
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isVisible) {
                    if (dy > 0) {
                        fab.hide();
                    } else if (dy < 0) {
                        fab.show();
                    }
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Ad fill is tried only when the last visible position is a multiple of five
                    // and slots are missing: position 10 qualifies (10 % 5 == 0), position 7 does
                    // not.
                    if (lastVisiblePosition % 5 == 0 && !postedFillRunnable && adConsumer != null && adConsumer.missingAdsCount() > 0) {
                        postedFillRunnable = true;
                        recyclerView.post(fillAdsRunnable);
                    }
                }
            }
        });
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The consumer is built first because the adapter takes it, then the adapter is handed
        // back so the consumer can insert ads into it.
        adConsumer = new SoapboxAdConsumer(getContext(), getAdManager());
        soapboxAdapter = new SoapboxAdapter(getActivity(), adConsumer);
        recyclerView.setAdapter(soapboxAdapter);
        adConsumer.setAdapter(soapboxAdapter);

        // Spacing between list items
        int space = CommonUtilities.getSizeInDp(getContext(), 16);
        VerticalSpaceItemDecoration spaceDecoration = new VerticalSpaceItemDecoration(space);
        recyclerView.addItemDecoration(spaceDecoration);

        if (savedInstanceState != null) {
            // Restores the saved entries and fetch time and passes the entries to DataManager
            // again.
            data = savedInstanceState.getParcelableArrayList("data");
            fetchTime = savedInstanceState.getLong("fetchTime", 0);
            DataManager.getInstance().storeSoapboxEntries(data);
        }


        // data is null on first creation or after an empty fetch, and is expired after ten
        // minutes; otherwise the list is rebuilt locally without a network call.
        if (data == null || hasDataExpired()) {
            refresh();
        } else {
            soapboxAdapter.setData(transform(data));
        }

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeToRefresh.setRefreshing(true);
                refresh();
            }
        });
        // Re-applies the current visibility now that fab and adConsumer exist, since an earlier
        // call found both null and skipped them.
        setUserVisibleHint(isVisible);
        return v;
    }

    private Runnable fillAdsRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable can run after the fragment detaches, so it fills ads only while an
            // activity and ad manager exist.
            if (getActivity() != null && getAdManager() != null) {
                getAdManager().fillConsumer(adConsumer);
            }
            // Cleared whether or not a fill happened, so the next qualifying scroll can post it
            // again.
            postedFillRunnable = false;
        }
    };

    public void startSignInActivity(int action, boolean startActivityFoResult) {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        i.putExtra("login_activity_action_type", action);
        if (startActivityFoResult) {
            // Code 7 is matched in onActivityResult, which opens compose after a successful
            // sign-in.
            startActivityForResult(i, 7);

        } else {
            startActivity(i);
        }
    }

    private void refresh() {
        // Clears first so stale items disappear while fetchDataAsync shows the progress bar.
        soapboxAdapter.clear();
        fetchDataAsync();
    }

    private List<RecyclerViewModel<?, RecyclerView.ViewHolder>> transform(List<SoapboxEntry> data) {
        ArrayList<RecyclerViewModel<?, RecyclerView.ViewHolder>> recyclerModels = new ArrayList<>();
        // Null or empty input yields an empty list, which onSuccess treats as the empty state.
        if (data != null && !data.isEmpty()) {
            ImageLoader imageLoader = new ImageLoader(getContext());
            for (SoapboxEntry entry : data) {
                // Skips entries that are reported, deleted or from blocked authors; entries that
                // are neither poll nor post are dropped too.
                if (!soapboxManager.isReported(entry) &&
                        !soapboxManager.isDeleted(entry) &&
                        !commentsManager.isCommentingUserBlocked(entry.authorNetworkID)) {
                    if (entry.isPoll()) {
                        recyclerModels.add(SoapboxPollModel.create(getContext(), imageLoader, entry, this, false));
                    } else if (entry.isPost()) {
                        recyclerModels.add(SoapboxPostModel.create(getContext(), imageLoader, entry, this, false));
                    }
                }
            }
        }
        return recyclerModels;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Returning to this tab after more than ten minutes refetches; hiding it marks engagements
        // as seen.
        if (!hidden && hasDataExpired()) {
            refresh();
        }

        if (hidden) {
            UserProfileManager.getInstance(getContext()).markEngagementsAsSeen();
        }
    }

    private boolean hasDataExpired() {
        // Expired when millisSince exceeds 600000 ms: a value of 660000 (11 minutes) refreshes,
        // 540000 (9 minutes) does not.
        return DateTimeUtil.millisSince(fetchTime) > TimeUnit.MINUTES.toMillis(10);
    }

    private void fetchDataAsync() {
        // Cancels an earlier fetch that is still running before starting a new one.
        if (getUserGeneratedContentTask != null &&
            getUserGeneratedContentTask.getStatus() == AsyncTask.Status.RUNNING) {
            getUserGeneratedContentTask.cancel(true);
        }

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        getUserGeneratedContentTask = new GetUserGeneratedContentTask(new TaskListener<List<SoapboxEntry>>() {
            @Override
            public void onSuccess(List<SoapboxEntry> result) {

                stopRefresh();
                // Set even when the result is empty, so resume does not refetch for ten minutes;
                // data becomes null, so a recreated view still refetches.
                fetchTime = System.currentTimeMillis();
                final List<RecyclerViewModel<?, RecyclerView.ViewHolder>> recyclerViewData = transform(result);

                // In the empty branch, data is cleared, so a restore fetches again rather than show
                // older entries.
                if (recyclerViewData == null || recyclerViewData.isEmpty()) {
                    data = null;
                    showEmptyView();
                } else {
                    hideEmptyView();
                    // The cast assumes the task delivers an ArrayList; the unfiltered result is
                    // kept so filtering is redone on restore.
                    data = (ArrayList<SoapboxEntry>) result;
                    soapboxAdapter.setData(recyclerViewData);
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError() {
                // data and fetchTime stay unchanged on error, so the next onResume still sees
                // expired data and retries.
                progressBar.setVisibility(View.GONE);
                stopRefresh();
            }
        }, getContext());
        // Uses the thread-pool executor so the fetch does not queue behind other AsyncTasks on the
        // default serial executor.
        getUserGeneratedContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void hideEmptyView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void stopRefresh() {

        // Posted through the RecyclerView's queue, so the spinner is stopped on the UI thread.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (swipeToRefresh.isRefreshing()) {
                    swipeToRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        Drawable emptyDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty_state_live);
        emptyViewTitle.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null);
        // Adds 32 dp of padding between the empty-state icon and its title.
        emptyViewTitle.setCompoundDrawablePadding(CommonUtilities.getSizeInDp(getActivity(), 32));
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending fetch and detaches scroll listeners so no callbacks reach this
        // destroyed fragment.
        if (getUserGeneratedContentTask != null) {
            getUserGeneratedContentTask.cancel(true);
        }
        recyclerView.clearOnScrollListeners();
        soapboxAdapter.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are read back in onCreate and onCreateView.
        outState.putBoolean("hidden", isHidden());
        outState.putParcelableArrayList("data", data);
        outState.putLong("fetchTime", fetchTime);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, while adConsumer and fab are still null, hence the
        // null guards.
        isVisible = isVisibleToUser;
        if (adConsumer != null) {
            adConsumer.setVisible(isVisibleToUser);
            if (isVisible) {
                NativeAdsManager adsManager = getAdManager();
                if (adsManager != null) {
                    // A visible fragment makes its consumer the active one in the shared ad
                    // manager.
                    adsManager.setActiveConsumer(adConsumer);
                }
            }
        }
        if (fab != null) {
            if (isVisibleToUser) {
                fab.show();
            } else {
                fab.hide();
            }
        }
        if (isVisible && mainActivity != null) {
            mainActivity.hidePerspectives();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes each registration made in onResume, keeping the add/remove calls paired.
        commentsManager.removeListener(commentsListener);
        soapboxManager.removeListener(soapboxListener);
        soapboxAdapter.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(eventReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        commentsManager.addListener(commentsListener);
        soapboxManager.addListener(soapboxListener);
        soapboxAdapter.onResume();

        // Register font event listener
        IntentFilter filter = new IntentFilter("event_font");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, filter);

        // Refresh stream if needed
        if (hasDataExpired()) {
            refresh();
        }
    }

    @Override
    public void onSoapboxEntryPressed(SoapboxEntry entry) {
        startDetailedActivity(entry, false);
    }

    @Override
    public void onPollOptionPressed(SoapboxEntry model, String option) {
        SoapboxManager.getInstance(getContext()).castPollVote(model, option);
    }

    @Override
    public void onSoapboxEntryVotePressed(SoapboxEntry model, boolean isUpVote) {
        SoapboxManager.getInstance(getContext()).vote(model, isUpVote);
        // Rebinds the voted row by its id so the new vote shows immediately.
        soapboxAdapter.notifyItemChanged(soapboxAdapter.indexById(model.getId()));
    }

    @Override
    public void onSoapboxEntryActionExpand(SoapboxEntry entry) {
        BottomSheetDialogFragment bottomSheetDialogFragment = SoapboxBottomSheetFragment.newInstance(entry);
        bottomSheetDialogFragment.show(getChildFragmentManager(), SoapboxBottomSheetFragment.TAG);
    }

    @Override
    public void onEntryBlockPressed(SoapboxEntry entry) {
        // After a successful block, the predicate removes every entry whose author is now blocked,
        // not just the one pressed.
        boolean success = soapboxManager.block(entry);
        if (success) {
            soapboxAdapter.removeEntries(new Predicate<SoapboxEntry>() {
                @Override
                public boolean apply(SoapboxEntry entry) {
                    return commentsManager.isCommentingUserBlocked(entry.authorNetworkID);
                }
            });
        }

        // The empty check runs even when the action failed, covering a list that was already
        // empty.
        if (soapboxAdapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void onEntryDeletePressed(SoapboxEntry entry) {
        boolean success = soapboxManager.delete(entry);
        if (success) {
            soapboxAdapter.removeEntry(entry);
        }

        if (soapboxAdapter.getItemCount() == 0) {
            showEmptyView();
        }

    }

    @Override
    public void onEntryReportPressed(SoapboxEntry entry) {
        boolean success = soapboxManager.report(entry);
        if (success) {
            soapboxAdapter.removeEntry(entry);
        }

        if (soapboxAdapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void onCommentsPressed(SoapboxEntry entry) {
        startDetailedActivity(entry, true);
    }

    @Override
    public void onEntryEditPressed(SoapboxEntry entry) {
        Intent i = new Intent(getActivity(), ComposeSoapboxEntryActivity.class);
        i.putExtra("itemID", entry.getId());
        i.putExtra("bundle_sp_entry_type", entry.getType());
        // Shares request code 6 with compose, so onActivityResult either inserts the entry or
        // redraws it.
        startActivityForResult(i, 6);
    }

    public void startDetailedActivity(SoapboxEntry entry, boolean scrollToComments) {
        Intent i = new Intent(getActivity(), DetailedSoapboxActivity.class);
        i.putExtra("itemID", entry.getId());
        i.putExtra("bundle_sp_entry_type", entry.getType());
        i.putExtra("bundle_scroll_comments", scrollToComments);
        startActivity(i);
    }

    private void handleError(int error, Object[] obj) {
        switch (error) {
            case SoapboxManager.ERROR_OWN_ENTRY:
                showSnackbar(R.string.error_cannot_vote_self_post);
                break;
            case SoapboxManager.ERROR_VOTED_TWICE:
                // With the entry supplied, its row is rebound and a double-vote message is shown.
                if (obj.length > 0) {
                    SoapboxEntry pollEntry = ((SoapboxEntry) obj[0]);
                    int index = soapboxAdapter.indexById(pollEntry.getId());
                    if (index != -1) {
                        soapboxAdapter.notifyItemChanged(index);
                    }
                    showSnackbar(R.string.error_cannot_vote_twice);
                    break;
                }
                // without an entry, falls through to the connection error
            case SoapboxManager.ERROR_CONNECTION:
                showSnackbar(R.string.connection_error);
                break;
            case SoapboxManager.ERROR_LOGIN:
                startSignInActivity(LoginActivity.ACTION_SIGNUP, false);
                break;
            default:
                // Unknown errors rebind the affected row when an entry is supplied, then show a
                // generic message.
                if (obj != null && obj.length > 0 && obj[0] instanceof SoapboxEntry) {
                    SoapboxEntry entry = ((SoapboxEntry) obj[0]);
                    int index = soapboxAdapter.indexById(entry.getId());
                    if (index != -1) {
                        soapboxAdapter.notifyItemChanged(index);
                    }
                }
                showSnackbar(R.string.unknown_error);
                break;
        }
    }

    private void showSnackbar(@StringRes int stringRes) {
        // Anchored on emptyView, which lives in this fragment's layout, so the snackbar has a
        // parent even when the list is hidden.
        Snackbar.make(emptyView, stringRes, Snackbar.LENGTH_LONG).show();
    }

    public NativeAdsManager getAdManager() {
        // Assumes the host implements INativeAdActivity and that its first manager serves this
        // feed.
        return ((NativeAdsManager.INativeAdActivity) getActivity()).getManagers().get(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7 returns from sign-in and 6 returns from compose or edit.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                startComposeActivity();
            }
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Missing extras fall back to -1 and 0; the entry is looked up in DataManager, and
                // a null result changes nothing.
                long id = data.getLongExtra("itemID", -1);
                int type = data.getIntExtra("bundle_sp_entry_type", 0);
                SoapboxEntry newEntry = DataManager.getInstance().getSoapboxEntry(id, type);
                if (newEntry != null) {
                    int idx = soapboxAdapter.indexById(newEntry.getId());
                    // An id not in the adapter is a new entry, inserted at the top; an existing
                    // one was edited and is only rebound.
                    if (idx == -1) {
                        soapboxAdapter.addModel(createModel(newEntry), 0);
                        // Kept in the saved list too; without one, a restore fetches the feed.
                        if (this.data != null) {
                            this.data.add(0, newEntry);
                        }
                        recyclerView.scrollToPosition(0);
                        hideEmptyView();
                    } else {
                        soapboxAdapter.notifyItemChanged(idx);
                    }
                }
            } else if (data != null && data.getBooleanExtra("savedDraft", false)) {
                Snackbar.make(emptyView, R.string.last_draft_saved, Snackbar.LENGTH_LONG)
                        .setActionTextColor(Color.WHITE)
                        .setAction(R.string.delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreference.writeString("sp_draft", "");
                            }
                        }).show();
            }
        }
    }

    public void startComposeActivity() {
        Intent i = new Intent(getActivity(), ComposeSoapboxEntryActivity.class);
        startActivityForResult(i, 6);
    }

    private RecyclerViewModel createModel(SoapboxEntry entry) {
        // Unlike transform(), this applies no filtering and turns any non-poll entry into a post
        // model.
        return entry.isPoll() ? SoapboxPollModel.create(getActivity(), new ImageLoader(getContext()), entry, this, false) : SoapboxPostModel.create(getActivity(), new ImageLoader(getContext()), entry, this, false);
    }
}
