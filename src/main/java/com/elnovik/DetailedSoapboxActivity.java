package com.elnovik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.elnovik.extras.DataManager;
import com.elnovik.fragments.SoapboxBottomSheetFragment;
import com.elnovik.model.Comment;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.nfa.ConfigFetcher;
import com.elnovik.nfa.DetailedAdConsumerV2;
import com.elnovik.social.SoapboxManager;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.viewadapters.v2.SoapboxActionListener;
import com.elnovik.viewadapters.v2.SoapboxAdapter;
import com.elnovik.viewadapters.v2.VerticalSpaceItemDecoration;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPollModel;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPostModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One community entry, given by "itemID" and "bundle_sp_entry_type", whole, with its ad below it
 * (DetailedAdConsumerV2) and its comments; "bundle_scroll_comments" opens it at the comments.
 * The entry kept in DataManager shows at once, and is the one acted on; the service adds the
 * comments. Blocking, deleting or reporting the entry closes the screen.
 */
public class DetailedSoapboxActivity extends AppCompatActivity implements SoapboxActionListener {

    private SoapboxManager mSoapboxManager;
    private SoapboxAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeToRefresh;
    private NativeAdsManager mAdsManager;
    private DetailedAdConsumerV2 mAdConsumer;
    private long mId;
    private int mType;
    private int mCommentsCount;
    private boolean mScrollToComments;

    private final SoapboxManager.SoapboxListener mListener = new SoapboxManager.SoapboxListener() {
        @Override
        public void onError(int error, Object... obj) {
            mSwipeToRefresh.setRefreshing(false);
            if (error == SoapboxManager.ERROR_LOGIN) {
                startActivity(new Intent(DetailedSoapboxActivity.this, LoginActivity.class).putExtra("login_activity_action_type", 2));
                return;
            }
            mAdapter.notifyDataSetChanged();
            int message = error == SoapboxManager.ERROR_OWN_ENTRY ? R.string.error_cannot_vote_self_post
                    : error == SoapboxManager.ERROR_VOTED_TWICE ? R.string.error_cannot_vote_twice
                    : error == SoapboxManager.ERROR_CONNECTION ? R.string.connection_error : R.string.unknown_error;
            Toast.makeText(DetailedSoapboxActivity.this, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onEntryLoaded(SoapboxEntry entry, List<Comment> comments) {
            mSwipeToRefresh.setRefreshing(false);
            SoapboxEntry kept = DataManager.getInstance().getSoapboxEntry(mId, mType);
            if (kept == null) {
                DataManager.getInstance().storeSoapboxEntries(Collections.singletonList(entry));
            }
            show(kept != null ? kept : entry, comments);
            if (mScrollToComments) {
                mScrollToComments = false;
                onCommentsPressed(entry);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_live);
        findViewById(R.id.progress_bar_fragment).setVisibility(View.GONE);
        mSoapboxManager = SoapboxManager.getInstance(this);
        mId = getIntent().getLongExtra("itemID", -1);
        mType = getIntent().getIntExtra("bundle_sp_entry_type", 0);
        mScrollToComments = getIntent().getBooleanExtra("bundle_scroll_comments", false);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(CommonUtilities.getSizeInDp(this, 16)));
        mAdsManager = new NativeAdsManager(this, ConfigFetcher.ITEM_VIEW);
        mAdsManager.setCanShowAds(true);
        mAdConsumer = new DetailedAdConsumerV2(mAdsManager);
        mAdapter = new SoapboxAdapter(this, mAdConsumer);
        mAdConsumer.setAdapter(mAdapter);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeToRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        mSwipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSoapboxManager.fetchEntry(mId, mType);
            }
        });
        SoapboxEntry kept = DataManager.getInstance().getSoapboxEntry(mId, mType);
        if (kept != null) {
            show(kept, new ArrayList<Comment>());
        }
        mSoapboxManager.fetchEntry(mId, mType);
    }

    private void show(SoapboxEntry entry, List<Comment> comments) {
        ImageLoader imageLoader = new ImageLoader(this);
        List<RecyclerViewModel<?, RecyclerView.ViewHolder>> models = new ArrayList<>();
        models.add(entry.isPoll() ? SoapboxPollModel.create(this, imageLoader, entry, this, true)
                : SoapboxPostModel.create(this, imageLoader, entry, this, true));
        for (Comment comment : comments) {
            models.add(new CommentModel(this, imageLoader, comment));
        }
        mCommentsCount = comments.size();
        mAdapter.setData(models);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSoapboxManager.addListener(mListener);
        mAdConsumer.setVisible(true);
        mAdsManager.setActiveConsumer(mAdConsumer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSoapboxManager.removeListener(mListener);
        mAdConsumer.setVisible(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.onDestroy();
        mAdsManager.onDestroy();
    }

    @Override
    public void onSoapboxEntryPressed(SoapboxEntry entry) {
    }

    @Override
    public void onPollOptionPressed(SoapboxEntry model, String option) {
        mSoapboxManager.castPollVote(model, option);
    }

    @Override
    public void onSoapboxEntryVotePressed(SoapboxEntry model, boolean isUpVote) {
        mSoapboxManager.vote(model, isUpVote);
        mAdapter.notifyItemChanged(0);
    }

    @Override
    public void onSoapboxEntryActionExpand(SoapboxEntry entry) {
        SoapboxBottomSheetFragment.newInstance(entry).show(getSupportFragmentManager(), SoapboxBottomSheetFragment.TAG);
    }

    @Override
    public void onEntryBlockPressed(SoapboxEntry entry) {
        if (mSoapboxManager.block(entry)) {
            finish();
        }
    }

    @Override
    public void onEntryDeletePressed(SoapboxEntry entry) {
        if (mSoapboxManager.delete(entry)) {
            finish();
        }
    }

    @Override
    public void onEntryReportPressed(SoapboxEntry entry) {
        if (mSoapboxManager.report(entry)) {
            finish();
        }
    }

    /** The first comment's row, after the entry's and the ad's. */
    @Override
    public void onCommentsPressed(SoapboxEntry entry) {
        if (mCommentsCount > 0) {
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - mCommentsCount);
        }
    }

    @Override
    public void onEntryEditPressed(SoapboxEntry entry) {
        Intent i = new Intent(this, ComposeSoapboxEntryActivity.class);
        i.putExtra("itemID", entry.getId());
        i.putExtra("bundle_sp_entry_type", entry.getType());
        startActivityForResult(i, 6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == RESULT_OK) {
            mAdapter.notifyItemChanged(0);
        }
    }

    /** A comment's row: author, time, text and vote counts, in the entry row's views. */
    static class CommentModel implements RecyclerViewModel<Comment, RecyclerView.ViewHolder>, SoapboxAdapter.Row {

        private final Context mContext;
        private final ImageLoader mImageLoader;
        private final Comment mComment;

        CommentModel(Context context, ImageLoader imageLoader, Comment comment) {
            mContext = context;
            mImageLoader = imageLoader;
            mComment = comment;
        }

        @Override
        public void bind(SoapboxPostModel.ViewHolder holder) {
            mImageLoader.loadAvatar(holder.avatar, mComment, true);
            holder.metadata.setText(CommonUtilities.getCommentMetadataText(mComment, mContext));
            holder.text.setText(mComment.body);
            holder.text.setMaxLines(Integer.MAX_VALUE);
            holder.upVote.setText(mContext.getString(R.string.soapbox_up_votes, mComment.upVotes));
            holder.downVote.setText(mContext.getString(R.string.soapbox_down_votes, mComment.downVotes));
            holder.pollOptions.removeAllViews();
            holder.comments.setVisibility(View.GONE);
            holder.more.setVisibility(View.GONE);
            for (View view : new View[]{holder.itemView, holder.upVote, holder.downVote}) {
                view.setActivated(false);
                view.setOnClickListener(null);
            }
        }
    }
}
