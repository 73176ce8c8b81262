package com.elnovik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.elnovik.fragments.CommentLoginDialog;
import com.elnovik.fragments.CommentTOSDialog;
import com.elnovik.fragments.ItemViewFragment;
import com.elnovik.model.ClusterComments;
import com.elnovik.model.Comment;
import com.elnovik.model.RelatedItems;
import com.elnovik.nfa.ConfigFetcher;
import com.elnovik.social.CommentPostData;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.utilities.AppIndexUtils;
import com.elnovik.utilities.customtabs.CustomTabActivityHelper;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

import java.util.Arrays;
import java.util.List;

/**
 * The article view of one related item, opened from a feed item: hosts ItemViewFragment with
 * its two ad managers (comments, cross promo) and joins it to the comments service, with a field
 * below it to write a comment.
 */
public class ItemViewActivity extends AppCompatActivity implements ItemViewActionListener,
        NativeAdsManager.INativeAdActivity {

    private List<NativeAdsManager> mManagers;
    private CommentsManager mCommentsMgr;
    private ItemViewFragment mFragment;
    private EditText mCommentText;

    private final CommentsManager.CommentsListener mCommentsListener = new CommentsManager.BaseCommentListener() {
        @Override
        public void onPosted(Comment comment, int parentCommentId, long itemId) {
            mCommentText.setText("");
            mFragment.onCommentPosted(comment, positionOf(comment));
        }

        @Override
        public void onReplied(Comment comment, int parentCommentId, long itemId) {
            mFragment.onCommentReplied(comment, positionOf(comment));
        }

        @Override
        public void onReported(Comment comment, long itemId) {
            mFragment.onCommentReported(comment);
        }

        @Override
        public void onVoted(Comment comment, boolean upVote, long itemId) {
            mFragment.onCommentVoted(comment, upVote);
        }

        @Override
        public void onError(int errorCode, Object... data) {
            if (errorCode == CommentsManager.ERROR_LOGIN) {
                new CommentLoginDialog().show(getSupportFragmentManager(), CommentLoginDialog.TAG);
            } else if (errorCode == CommentsManager.ERROR_TOS) {
                new CommentTOSDialog().show(getSupportFragmentManager(), "tos");
            } else if (errorCode == CommentsManager.ERROR_BAD_CREDENTIALS) {
                Snackbar.make(mCommentText, R.string.error_bad_credentials, Snackbar.LENGTH_LONG)
                        .setAction(R.string.action_sign_in, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new CommentLoginDialog().show(getSupportFragmentManager(), CommentLoginDialog.TAG);
                            }
                        }).show();
            } else if (errorCode == CommentsManager.ERROR_UNKNOWN) {
                // The service refused a comment, reply or vote, or could not be reached.
                Snackbar.make(mCommentText, R.string.unknown_error, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    /** Shows the related item; isShowingCluster is false when it was chosen among its cluster's others. */
    public static Intent newIntent(Context context, long relatedId, boolean isShowingCluster) {
        return new Intent(context, ItemViewActivity.class).putExtra("bundle_rel_item_id", relatedId)
                .putExtra("bundle_showing_cluster", isShowingCluster);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_view);
        mManagers = Arrays.asList(new NativeAdsManager(this, ConfigFetcher.COMMENTS),
                new NativeAdsManager(this, ConfigFetcher.ITEM_VIEW));
        for (NativeAdsManager manager : mManagers) {
            manager.setCanShowAds(true);
        }
        mCommentsMgr = CommentsManager.getInstance(this);
        mCommentsMgr.addListener(mCommentsListener);
        mFragment = (ItemViewFragment) getSupportFragmentManager().findFragmentByTag(ItemViewFragment.TAG);
        if (mFragment == null) {
            Intent intent = getIntent();
            mFragment = ItemViewFragment.getInstance(intent.getLongExtra("bundle_rel_item_id", 0),
                    intent.getBooleanExtra("bundle_showing_cluster", true), intent.getLongExtra("bundle_comment_id", -1));
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, ItemViewFragment.TAG).commit();
        }
        // The only page, so it is the one the reader sees.
        mFragment.setUserVisibleHint(true);
        mCommentText = (EditText) findViewById(R.id.comment_text);
        findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to comment on while the item is still loading.
                if (mFragment.getItem() != null) {
                    mCommentsMgr.post(mCommentText.getText().toString(), CommentPostData.createWithArticleIds(mFragment.getItem()));
                }
            }
        });
    }

    /** The social networks start their sign-in from this activity, so their results come here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getTwitterSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getFacebookSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getGoogleSocial().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_view, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (NativeAdsManager manager : mManagers) {
            manager.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (NativeAdsManager manager : mManagers) {
            manager.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mCommentsMgr.removeListener(mCommentsListener);
        for (NativeAdsManager manager : mManagers) {
            manager.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public List<NativeAdsManager> getManagers() {
        return mManagers;
    }

    @Override
    public int currentPagerIndex() {
        return 0;
    }

    @Override
    public void onReadOnWeb(RelatedItems item) {
        CustomTabActivityHelper.readArticle(this, AppIndexUtils.getUri(item.getItemID()).toString());
    }

    @Override
    public void onCommentReplyPressed(final Comment comment) {
        final EditText input = new EditText(this);
        input.setHint(R.string.write_reply);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.reply_to, comment.getDisplayName()))
                .setView(input)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCommentsMgr.reply(comment, input.getText().toString(), CommentPostData.createWithArticleIds(mFragment.getItem()));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The comment's index among the shown comments of the item's cluster, or -1. */
    private int positionOf(Comment comment) {
        ClusterComments comments = mCommentsMgr.getClusterComments(mFragment.getItem().clusters.clusterID);
        return comments == null ? -1 : comments.getAllCommentsFiltered().indexOf(comment);
    }
}
