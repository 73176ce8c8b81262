/*
 * Drives a RecyclerView for one article's detail screen. It shows three fixed rows and then the
 * comments. Row 0 is the article header, row 1 is a slot for a detailed native ad, and row 2 shows
 * the comment count. After those rows come the filtered comments, with comment ads placed among
 * them. A row's adapter position minus HEADER_ITEMS_COUNT gives a comment-row index, and
 * CommentsAdConsumer turns that index into either an ad index or a real comment index. Callers
 * feed state through setModels, setComments, setItemData and setHasScrolled. A registered data
 * observer hands the filtered comment list to the ad consumer whenever the whole data set changes.
 */
package com.elnovik.viewadapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elnovik.ItemViewActionListener;
import com.elnovik.R;
import com.elnovik.database.SourceDBAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.extras.DataManager;
import com.elnovik.extras.TagsManager;
import com.elnovik.font.TextViewPlus;
import com.elnovik.fragments.ItemViewFragment;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.model.Badge;
import com.elnovik.model.ClusterComments;
import com.elnovik.model.Clusters;
import com.elnovik.model.Comment;
import com.elnovik.model.CommentMetadata;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.LatestComment;
import com.elnovik.model.Photo;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Tag;
import com.elnovik.model.Topic;
import com.elnovik.nfa.CommentsAdConsumer;
import com.elnovik.nfa.ConfigFetcher;
import com.elnovik.nfa.DetailedAdConsumer;
import com.elnovik.social.CommentPostData;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.UserProfileManager;
import com.elnovik.tasks.RegisterNotificationIdTaskV7;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.ImageViewAspectRatioUtil;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.NumberOfVideosInCluster;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.viewadapters.v2.AdapterDelegatesManager;
import com.elnovik.viewadapters.v2.ads.AdAdapter;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdViewHolder;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.viewadapters.v2.delegators.FallbackAdapterDelegate;
import com.elnovik.viewadapters.v2.delegators.NativeAdDelegate;
import com.elnovik.views.TagView;
import com.elnovik.views.UniqueTopicView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the RecyclerView adapter and also receives ad-consumed callbacks (AdAdapter) and tag
 * votes from TagView (TagsActionsListener), both of which end in a row refresh.
 */
@SuppressWarnings("unchecked")
public class ItemViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AdAdapter, TagsManager.TagsActionsListener {

    /**
     * Number of fixed rows ahead of the comments (positions 0, 1 and 2); every comment-row index
     * is the adapter position minus this value.
     */
    public static final int HEADER_ITEMS_COUNT = 3;
    private static final String TAG = ItemViewAdapter.class.getCanonicalName();
    /**
     * View type for row 0; ad rows take whatever type the delegates manager returns, and
     * onCreateViewHolder routes any type other than these three constants to that manager.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HEADER_BOTTOM = 2;
    private static final int TYPE_COMMENT = 3;
    private final RecyclerView recyclerView;
    private final ItemViewActionListener itemViewActionListener;
    private final CommentsAdConsumer commentsAdConsumer;
    private final DetailedAdConsumer detailedAdConsumer;
    private final AdapterDelegatesManager adapterDelegatesManager;
    private Context mContext;
    private Clusters cluster;
    private RelatedItems item;
    private int fontIncrement;
    private ImageLoader imgLoader;
    private boolean isShowingCluster;
    private int previewTextVisibility;
    private ItemMetadata itemMetadata;
    private @Nullable
    ClusterComments comments;
    private CommentsManager commentsMgr;
    private TagsManager tagsMgr;
    private int colorVoteDefault;
    private int colorUpVoteChecked;
    private int colorDownVoteChecked;
    /**
     * Adapter position of the last comment ad whose impression opportunity was reported; -1 means
     * none, and bindItemViewAd resets it to that value.
     */
    private int lastCommentAdPosition = -1;
    /**
     * Arms one item-view ad report in onViewAttachedToWindow; it is set by setItemData and
     * bindCommentAd and cleared after a report.
     */
    private boolean reportItemViewAdOpportunity = false;
    /**
     * Impression opportunities are reported only after setHasScrolled(true).
     */
    private boolean hasScrolled;
    /**
     * Only whole-set refreshes (notifyDataSetChanged) reach onChanged, so the comment-ad consumer
     * learns the new filtered list after deletes, blocks and similar refreshes, but not after
     * single-row notifications.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (comments != null && comments.getAllCommentsFiltered() != null) {
                LogUtils.LOGI(TAG, "onChanged");
                commentsAdConsumer.onDataCountChanged(comments.getAllCommentsFiltered());
            }
            super.onChanged();
        }
    };

    /**
     * Colors are resolved once here and reused by every comment bind; the observer registered at
     * the end stays attached until unregisterObserver is called.
     */
    public ItemViewAdapter(Context context, RecyclerView recyclerView, ItemViewActionListener itemViewActionListener,
                           CommentsAdConsumer commentsAdConsumer, DetailedAdConsumer detailedAdConsumer) {
        mContext = context;
        this.recyclerView = recyclerView;
        this.itemViewActionListener = itemViewActionListener;
        imgLoader = new ImageLoader(mContext);
        commentsMgr = CommentsManager.getInstance(mContext);
        tagsMgr = TagsManager.getInstance(mContext);

        colorDownVoteChecked = ContextCompat.getColor(context, R.color.comment_downvoted);
        colorUpVoteChecked = ContextCompat.getColor(context, R.color.comment_upvoted);
        colorVoteDefault = ContextCompat.getColor(context, R.color.comment_actions_default);
        this.commentsAdConsumer = commentsAdConsumer;
        this.detailedAdConsumer = detailedAdConsumer;
        // Supplies view types, holders and binding for native ad rows, both the row-1 ad and the
        // ads among the comments.
        adapterDelegatesManager = new AdapterDelegatesManager<>(context);
        adapterDelegatesManager.addDelegate(new NativeAdDelegate(context));
        registerAdapterDataObserver(observer);
    }

    /**
     * Remembers the last visible row before row 1 (the detailed ad) is redrawn and scrolls back to
     * it when it lies past the fixed rows, so a change in the ad's height does not move the user's
     * place; the layout manager must be a LinearLayoutManager.
     */
    @Override
    public void onAdConsumed(NativeAdItem adItem) {
        final int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        notifyItemChanged(1);
        if (pos > HEADER_ITEMS_COUNT)
            recyclerView.scrollToPosition(pos);
    }

    @Override
    public void onItemTagged(long itemId, Tag tag) {
        // Votes use every item id of the cluster, so a tag vote applies across the cluster rather
        // than to one item.
        List<Long> itemIds = DataManager.getInstance().getAllItemIds(cluster);
        if (tagsMgr.voteTag(itemId, itemIds, tag)) {
            // voteTag reports whether the vote went through; if the tag is no longer voted
            // afterwards, the click removed an earlier vote, which picks the "untagged" event.
            boolean cancelVote = !tagsMgr.isTagVoted(tag, itemId, itemIds);
            AnalyticsManager.log(cancelVote ? "Item untagged" : "Item tagged",
                    EventParameter.from("Tag", tag.getName()),
                    EventParameter.from("Existing count", tag.getCount()),
                    EventParameter.from("From", "Item"),
                    EventParameter.from("First topic", cluster.getFirstTopic()));
            // Passing the tag as payload lets the partial onBindViewHolder rebind only the tags on
            // the header.
            notifyItemChanged(0, tag);
        }
    }

    /**
     * For example, position 5 gives comment-row index 2; if the ad consumer marks slot 2 as an ad,
     * its ad list index comes from getAdPosition(2), and otherwise the row is a comment.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0)
            type = TYPE_HEADER;
        else if (position == 1)
            type = adapterDelegatesManager.getItemViewType(detailedAdConsumer.getAd(), position);
        else if (position == 2)
            type = TYPE_HEADER_BOTTOM;
        else {
            int commentAdPosInAdapter = position - HEADER_ITEMS_COUNT;
            if (commentsAdConsumer.isAdPosition(commentAdPosInAdapter)) {
                NativeAdItem adItem = commentsAdConsumer.getAds().get(commentsAdConsumer.getAdPosition(commentAdPosInAdapter));
                type = adapterDelegatesManager.getItemViewType(adItem, commentAdPosInAdapter);
            } else
                type = TYPE_COMMENT;
        }

        return type;
    }

    /**
     * Header and comment layouts are inflated here; every other type is an ad type and is created
     * by the delegates manager.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder;
        if (type == TYPE_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_itemview, viewGroup, false);
            holder = new HeaderViewHolder(v);
        } else if (type == TYPE_HEADER_BOTTOM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_itemview_bottom, viewGroup, false);
            holder = new BottomHeaderViewHolder(v);
        } else if (type == TYPE_COMMENT) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_comment, viewGroup, false);
            holder = new CommentViewHolder(v);
        } else {
            holder = adapterDelegatesManager.onCreateViewHolder(viewGroup, type);
        }

        return holder;
    }

    /**
     * Handles two partial updates on the header: a Tag payload rebinds the tag views, and the
     * string "EVENT_READ_ITEM_CHANGED" swaps the read-later icon; only the first payload is
     * checked.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads != null && payloads.size() > 0) {
            if (holder instanceof HeaderViewHolder && payloads.get(0) instanceof Tag) {
                bindTags((HeaderViewHolder) holder);
            }
            if ("EVENT_READ_ITEM_CHANGED".equals(payloads.get(0)) && holder instanceof HeaderViewHolder) {
                if (item.isReadLater()) {
                    ((HeaderViewHolder) holder).readLaterIcon.setImageResource(R.drawable.icon_read_later_normal);
                } else {
                    ((HeaderViewHolder) holder).readLaterIcon.setImageResource(R.drawable.icon_read_later_disabled);
                }
            }
        }

        // RecyclerView's base implementation forwards to the two-argument bind, so a full bind
        // still runs after the partial work above.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is computed again from the position instead of being read from the holder, so
        // ad placement must not change between create and bind.
        final int type = getItemViewType(position);
        final int commentPosition = position - HEADER_ITEMS_COUNT;

        switch (type) {
            case TYPE_HEADER:
                bindHeader(holder, position);
                break;
            case TYPE_HEADER_BOTTOM:
                bindBottomHeader(holder, position);
                break;
            case TYPE_COMMENT:
                // getRealPosition maps the comment-row index, which counts ad slots, to an index
                // in the filtered comment list.
                bindComment(holder, commentsAdConsumer.getRealPosition(commentPosition));
                break;
            default:
                // Fallback holders are bound generically by the delegates manager; other ad
                // holders are split by position, with rows up to HEADER_ITEMS_COUNT treated as the
                // detailed ad and later rows as comment ads.
                if (holder instanceof FallbackAdapterDelegate.FallbackViewHolder)
                    adapterDelegatesManager.onBindViewHolder(getAd(position), position, holder);
                else {
                    if (position <= HEADER_ITEMS_COUNT)
                        bindItemViewAd((NativeAdViewHolder) holder, position);
                    else
                        bindCommentAd((NativeAdViewHolder) holder, commentPosition);
                }
                break;
        }
    }

    /**
     * Returns the detailed ad for positions up to HEADER_ITEMS_COUNT and the comment ad mapped to
     * that row otherwise. It returns null when the relevant consumer is absent or the mapped index
     * falls outside the ad list.
     */
    private @Nullable
    NativeAdItem getAd(int position) {
        NativeAdItem item = null;

        if (position <= HEADER_ITEMS_COUNT && detailedAdConsumer != null)
            item = detailedAdConsumer.getAd();
        else if (commentsAdConsumer != null) {
            int adPos = commentsAdConsumer.getAdPosition(position - HEADER_ITEMS_COUNT);
            if (adPos < commentsAdConsumer.getAds().size() && adPos >= 0)
                item = commentsAdConsumer.getAds().get(adPos);
        }

        return item;
    }

    /**
     * Total rows are the filtered comments plus the three fixed rows plus the filled ad slots; for
     * example, 10 comments and 2 filled ads give 15 rows, and with no comments the count is 3 plus
     * ads.
     */
    @Override
    public int getItemCount() {
        int commentsCount = comments == null ? 0 : comments.getAllCommentsFiltered().size();

        return commentsCount + HEADER_ITEMS_COUNT + (commentsAdConsumer == null ? 0 : commentsAdConsumer.getFilledAdsCount());
    }

    /**
     * Binds one comment row from its index in the filtered list. An index past the list end only
     * logs a warning, and the holder keeps whatever it showed before.
     */
    private void bindComment(RecyclerView.ViewHolder genericHolder, final int pos) {
        final CommentViewHolder holder = (CommentViewHolder) genericHolder;
        if (comments != null && pos < comments.getAllCommentsFiltered().size()) {
            Comment comment = comments.getCommentFiltered(pos);
            if (commentsAdConsumer != null)
                commentsAdConsumer.onCommentBind(pos);
            if (comment != null) {
                CommentMetadata metadata = commentsMgr.getMetadata(0, comment.getId());
                holder.metadata.setText(CommonUtilities.getCommentMetadataText(comment, mContext));
                holder.metadata.setMovementMethod(LinkMovementMethod.getInstance());
                holder.comment.setText(comment.getBody());

                // Click handlers read the holder's current adapter position rather than the bound
                // index, because rows can shift once ads are inserted.
                holder.upVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commentsMgr.vote(comment, 0, true, item.itemID);
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });

                holder.downVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commentsMgr.vote(comment, 0, false, item.itemID);
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });

                // The shown score is up votes minus down votes, so 7 up and 2 down shows "5" and
                // the value can be negative.
                holder.voteCount.setText(String.valueOf(comment.getUpVotes() - comment.getDownVotes()));
                // Without stored metadata for this comment, both arrows get the default tint.
                if (metadata != null)
                    tintVoteArrows(holder, metadata.isUpVoted(), true);
                else
                    tintVoteArrows(holder, false, false);

                UIUtils.tintDrawables(holder.reply, colorVoteDefault);
                holder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemViewActionListener.onCommentReplyPressed(comment);
                    }
                });

                // Owners get Delete and others get Report. The action is hidden, and voting and
                // reply are disabled, when isCommentOwnerOfAnyNetwork holds without
                // isCommentOwner. When both hold, the action shows Delete while vote and reply
                // stay disabled.
                final boolean isCommentOwner = CommentsManager.isCommentOwner(comment);
                boolean isOwnerOfAnyNetwork = CommentsManager.isCommentOwnerOfAnyNetwork(comment);
                final boolean hideAction;
                if (isOwnerOfAnyNetwork && !isCommentOwner)
                    hideAction = true;
                else
                    hideAction = false;
                holder.action.setText(isCommentOwner ? mContext.getString(R.string.delete) : mContext.getString(R.string.report));
                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCommentOwner)
                            showDeleteDialog(comment, pos);
                        else
                            showReportDialog(comment, pos);
                    }
                });

                holder.action.setVisibility(hideAction ? View.GONE : View.VISIBLE);

                holder.upVote.setEnabled(!isOwnerOfAnyNetwork);
                holder.downVote.setEnabled(!isOwnerOfAnyNetwork);
                holder.reply.setEnabled(!isOwnerOfAnyNetwork);

                imgLoader.loadAvatar(holder.avatar, comment, true);
                // Opens a profile only when profiles are supported and the comment carries a
                // TYPE_READER badge; otherwise an explanatory dialog is shown, and nothing happens
                // at all when profiles are unsupported.
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserProfileManager.isSupported()) {
                            boolean hasProfile = UserProfileManager.hasBadgeOfType(comment.badges, Badge.TYPE_READER);
                            if (hasProfile) {
                                Intent intent = CommonUtilities.generateUserProfileIntent(mContext, comment);
                                mContext.startActivity(intent);
                            } else {
                                new AlertDialog.Builder(mContext)
                                        .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setMessage(R.string.no_profile)
                                        .show();
                            }
                        }
                    }
                });

                // Replies get a start margin of 42 passed to setStartMargin; the explicit reset to
                // 0 matters because recycled holders may have been indented for a reply before.
                if (comment.isReply()) {
                    UIUtils.setStartMargin(mContext, holder.container, 42);
                } else {
                    UIUtils.setStartMargin(mContext, holder.container, 0);
                }
            } else {
                holder.comment.setText("error loading comment");
            }
        } else {
            LogUtils.LOGW(TAG, " binding comment with position " + pos);
        }
    }

    /**
     * With metadata present, exactly one arrow is highlighted: up when up-voted, otherwise down;
     * the opposite arrow always returns to the default tint so recycled rows do not keep an old
     * state.
     */
    private void tintVoteArrows(CommentViewHolder holder, boolean upVoted, boolean hasMetadata) {
        if (hasMetadata) {
            if (upVoted) {
                UIUtils.tintImageView(holder.downVote, colorVoteDefault);
                UIUtils.tintImageView(holder.upVote, colorUpVoteChecked);
            } else {
                UIUtils.tintImageView(holder.upVote, colorVoteDefault);
                UIUtils.tintImageView(holder.downVote, colorDownVoteChecked);
            }
        } else {
            UIUtils.tintImageView(holder.upVote, colorVoteDefault);
            UIUtils.tintImageView(holder.downVote, colorVoteDefault);
        }
    }

    /**
     * Confirms deletion and, when the comments manager accepts it, refreshes every row, which also
     * lets the observer recompute comment ad slots.
     */
    private void showDeleteDialog(final Comment comment, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.delete_title);
        builder.setMessage(R.string.delete_body);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (commentsMgr.delete(comment, CommentPostData.createWithArticleIds(item)))
                    notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Maps a filtered-list comment index to its adapter position through the ad consumer's row
     * mapping plus the fixed rows; if the consumer maps comment 4 to row 5, the result is 8.
     */
    private int commentPositionToAdapterPosition(int commentPos) {
        return commentsAdConsumer.getRowPosition(commentPos) + HEADER_ITEMS_COUNT;
    }

    /**
     * Offers three choices: cancel, report the comment against this cluster and item (showing a
     * snackbar when the report is accepted), or block its author across the cluster and refresh
     * all rows.
     */
    private void showReportDialog(final Comment comment, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.block_or_report);
        builder.setMessage(R.string.report_abuse_body);
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (commentsMgr.report(comment, 0, CommentPostData.createForArticle(cluster.clusterID, item.itemID)))
                    Snackbar.make(recyclerView, R.string.please_wait, Snackbar.LENGTH_LONG).show();
            }
        });

        builder.setNegativeButton(R.string.block, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commentsMgr.blockUser(comment.getAuthorNetworkID(), item.clusters.clusterID, 0, comment.getDisplayName());
                notifyDataSetChanged();
            }
        });

        builder.show();
    }

    /**
     * Fills row 0 from item, cluster and itemMetadata and logs a warning instead when setModels
     * has not provided an item and cluster.
     */
    private void bindHeader(RecyclerView.ViewHolder genericHolder, final int position) {
        final HeaderViewHolder holder = (HeaderViewHolder) genericHolder;

        if (this.item == null || cluster == null) {
            LogUtils.LOGW(TAG, "Cluster/item is null!");
        } else {
            updateTextSize(holder);

            // Blocked sources are removed from the cluster, and the shown item is chosen, before
            // the metadata text and source counts are built from it.
            Set<String> blockedSources = new HashSet<>(SourceDBAdapter.getInstance(mContext).getAllSourcesNames());
            cluster.filterBlockedSources(blockedSources);
            cluster.setItemToShow(item.getItemID());
            boolean isLandscape = UIUtils.isLandscape(mContext);
            int srcColor = ContextCompat.getColor(mContext, R.color.metadata_text_color);
            int timeColor = ContextCompat.getColor(mContext, R.color.metadata_text_color);
            // In landscape the source and time text is white instead of the theme's metadata
            // color.
            if (isLandscape) {
                srcColor = Color.WHITE;
                timeColor = Color.WHITE;
            }

            holder.metadata.setText(CommonUtilities.getMetadataText(mContext, isShowingCluster, item, srcColor, timeColor, 0));
            int imageType = item.getPhoto().getType();
            if (itemMetadata != null) {
                if (!TextUtils.isEmpty(itemMetadata.getPreviewText())) {
                    holder.preview.setVisibility(View.VISIBLE);
                    holder.preview.setText(CommonUtilities.safeMark(itemMetadata.getPreviewText()));
                }

                if (!TextUtils.isEmpty(itemMetadata.getUniqueTopic())) {
                    holder.uniqueTopic.setVisibility(View.VISIBLE);
                    holder.getNotified.setVisibility(View.VISIBLE);
                    Topic topic = TopicDBAdapter.getInstance(mContext).getTopicsByName(itemMetadata.getUniqueTopic());
                    holder.uniqueTopic.setChecked(topic != null && topic.isFollowed());
                    holder.uniqueTopic.setUniqueTopic(itemMetadata.getUniqueTopic());
                    holder.uniqueTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.uniqueTopic.toggle();
                            boolean isFollowed = holder.uniqueTopic.isChecked();
                            int type = isFollowed ? 0 : -1;
                            TopicDBAdapter.getInstance(v.getContext()).updateOrCreate(itemMetadata.getUniqueTopic(), isFollowed, type);
                            Intent i = new Intent();
                            i.setAction("event_topics_changed");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);


                            new RegisterNotificationIdTaskV7(mContext).execute();

                            if (isFollowed)
                                AnalyticsManager.log("Topic followed from item view", EventParameter.from("topic", holder.uniqueTopic.getUniqueTopic()));
                            else
                                AnalyticsManager.log("Topic unfollowed from item view", EventParameter.from("topic", holder.uniqueTopic.getUniqueTopic()));
                        }
                    });
                } else {
                    holder.uniqueTopic.setVisibility(View.GONE);
                    holder.getNotified.setVisibility(View.GONE);
                }
            } else {
                holder.preview.setVisibility(View.GONE);
                holder.uniqueTopic.setVisibility(View.GONE);
            }
            // The field starts at 0, which equals View.VISIBLE, so the preview spinner shows until
            // setPreviewTextProgressVisibility(View.GONE) is called.
            if (previewTextVisibility == View.GONE)
                holder.previewTextProgress.hide();
            else
                holder.previewTextProgress.show();

            // Layout params are sized for the photo type before loading; types 1 and 2 also hide
            // the cover right away.
            ImageViewAspectRatioUtil.updateLayoutParams(imageType, holder.cover);
            if (imageType == 1 || imageType == 2) {
                hideImage(holder);
            }

            imgLoader.loadImage(item.getPhoto(), holder.cover, true, new RequestListener<Photo, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Photo model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Photo model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Example: a 1000x3000 photo loaded as 600x500 gives scaledX 0.6, scaledY
                    // about 0.167 and scaledBy 0.6, so the shown share is 500/(3000*0.6), about
                    // 0.28, and the cover is hidden.
                    int photoWidth = model.getWidth();
                    int photoHeight = model.getHeight();
                    int resourceWidth = resource.getIntrinsicWidth();
                    int resourceHeight = resource.getIntrinsicHeight();
                    float scaledX = (float) resourceWidth / (float) photoWidth;
                    float scaledY = (float) resourceHeight / (float) photoHeight;
                    float scaledBy = Math.max(scaledX, scaledY);
                    float imagePercentShown = resourceHeight / (photoHeight * scaledBy);
                    // hide the cover when only a third or less of the image would be shown
                    if (imagePercentShown <= 0.33) {
                        hideImage(holder);
                    } else {
                        // Returning true tells Glide the listener handled the result, so the
                        // drawable is handed to the target here, with no animation.
                        target.onResourceReady(resource, null);
                    }
                    return true;
                }

            });
            holder.title.setText(CommonUtilities.safeMark(item.getTitle()));
            if (item.isReadLater()) {
                holder.readLaterIcon.setImageResource(R.drawable.icon_read_later_normal);
            } else {
                holder.readLaterIcon.setImageResource(R.drawable.icon_read_later_disabled);
            }
            // The options bar and tags are bound last, after the item and cluster state above has
            // been settled.
            initOptionsBar(cluster, holder.root);

            bindTags(holder);

        }
    }

    /**
     * Only tags returned for this item that match one of the five preset TagView slots are
     * initialized. Each one gets its count and vote state and routes clicks back to onItemTagged.
     */
    private void bindTags(HeaderViewHolder holder) {
        if (TagsManager.canShowTags()) {
            List<Long> itemsIds = DataManager.getInstance().getAllItemIds(cluster);
            List<Tag> itemTags = tagsMgr.getItemsTags(item.itemID, itemsIds);
            for (Tag tag : itemTags) {
                TagView tagView = TagsManager.getAssociatedTagView(tag, holder.tagViews);
                if (tagView != null) {
                    boolean voted = tagsMgr.isTagVoted(tag, item.itemID, itemsIds);
                    tagView.init(item.itemID, tag.getCount(), voted);
                    tagView.setCountTextColor(ContextCompat.getColor(mContext, R.color.default_text_color));
                    tagView.setListener(this);
                }
            }
        } else {
            holder.tagsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills row 2 with the comment total from the cluster's latest-comment record, which is 0 when
     * there is none; the label is hidden entirely when comments are disabled.
     */
    private void bindBottomHeader(RecyclerView.ViewHolder genericHolder, int position) {
        BottomHeaderViewHolder holder = (BottomHeaderViewHolder) genericHolder;

        if (this.item == null || cluster == null) {
            LogUtils.LOGW(TAG, "Cluster/item is null!");
        } else {
            LatestComment latestComment = commentsMgr.getLatestComment(cluster.clusterID);
            if (CommentsManager.isEnabled()) {
                int totalComments = 0;
                if (latestComment != null)
                    totalComments = latestComment.getMaxCommentsInCluster();
                boolean blockedComments = false;
                // A total above the filtered count means some comments were filtered out; for
                // example, a total of 12 with 9 filtered marks the text as having blocked
                // comments.
                if (comments != null && totalComments > comments.getAllCommentsFiltered().size()) {
                    blockedComments = true;
                }
                holder.commentCount.setText(getCommentCountText(totalComments, blockedComments));
                holder.commentCount.setVisibility(View.VISIBLE);
            } else {
                holder.commentCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds "count comments" and, when comments are blocked, adds a second line. That line,
     * starting at the newline, is styled at 0.75 size, in italics and in gray.
     */
    private CharSequence getCommentCountText(int totalComments, boolean blockedComments) {
        String commentsCounts = String.valueOf(totalComments).concat(" ")
                .concat(mContext.getString(R.string.comments));
        CharSequence sequence;
        if (blockedComments) {
            String wholeText = commentsCounts.concat("\n")
                    .concat(mContext.getString(R.string.some_comments_been_blocked));
            SpannableString spannable = new SpannableString(wholeText);
            sequence = spannable;
            spannable.setSpan(new RelativeSizeSpan(0.75f), commentsCounts.length(), wholeText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), commentsCounts.length(), wholeText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_1)), commentsCounts.length(), wholeText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            sequence = commentsCounts;
        }
        return sequence;
    }

    /**
     * Shows row 1 only when the detailed ad is loaded, the manager allows ads and an ad is
     * assigned; otherwise the row is collapsed with GONE.
     */
    private void bindItemViewAd(NativeAdViewHolder holder, int position) {
        if (detailedAdConsumer != null) {
            NativeAdItem ad = detailedAdConsumer.getAd();
            // Resetting the last reported comment ad lets the next attached comment ad report an
            // opportunity again.
            lastCommentAdPosition = -1;
            NativeAdsManager adsManager = detailedAdConsumer.getAdsManager();
            if (detailedAdConsumer.isLoaded() && adsManager.canShowAds() && ad.getAssignedAd() != null) {
                holder.root.setVisibility(View.VISIBLE);
                ad.bindView(holder, position);
            } else {
                holder.root.setVisibility(View.GONE);
            }
        } else {
            holder.root.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a comment ad through the consumer's slot mapping, and every in-range slot arms the
     * item-view ad report; an out-of-range slot leaves the holder untouched.
     */
    private void bindCommentAd(NativeAdViewHolder holder, int position) {
        List<NativeAdItem> ads = commentsAdConsumer.getAds();
        NativeAdsManager adsManager = commentsAdConsumer.getAdsManager();
        int adPos = commentsAdConsumer.getAdPosition(position);
        if (adPos < ads.size() && adPos >= 0) {
            NativeAdItem nativeAdItem = ads.get(adPos);
            reportItemViewAdOpportunity = true;
            if (adsManager.canShowAds() && nativeAdItem.getAssignedAd() != null) {
                holder.root.setVisibility(View.VISIBLE);
                nativeAdItem.bindView(holder, position);
            } else {
                holder.root.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cluster always comes from the item, so both header binds depend on this call running
     * first.
     */
    public void setModels(RelatedItems item, boolean isShowingCluster) {
        this.item = item;
        this.cluster = item.clusters;
        this.isShowingCluster = isShowingCluster;
    }

    /**
     * Ignored while comments are disabled, so the previous value, initially null, stays in place
     * and only the fixed rows and ads are counted.
     */
    public void setComments(@Nullable ClusterComments comments) {
        if (CommentsManager.isEnabled())
            this.comments = comments;
    }

    /**
     * Storing new metadata also arms one item-view ad impression report.
     */
    public void setItemData(ItemMetadata itemMetadata) {
        this.itemMetadata = itemMetadata;
        reportItemViewAdOpportunity = true;
    }


    /**
     * Always moves the options bar below the toolbar height, which requires mContext to be an
     * Activity. In landscape, once the cover has been laid out, the title container is moved after
     * the options bar in frag_container. It is restyled with a transparent background, black text
     * and 16 dp top padding, and the cover is resized and hidden.
     */
    private void hideImage(HeaderViewHolder holder) {
        LinearLayout options = (LinearLayout) holder.root.findViewById(R.id.options);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) options.getLayoutParams();
        lp.topMargin = UIUtils.getToolbarHeight((Activity) mContext);
        if (UIUtils.isLandscape(mContext) && holder.cover.getHeight() != 0) {
            ViewGroup titleParent = (ViewGroup) holder.title.getParent();
            titleParent.setBackgroundColor(Color.TRANSPARENT);
            titleParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int padding = CommonUtilities.getSizeInDp(mContext, 16);
            titleParent.setPadding(0, padding, 0, 0);
            holder.title.setTextColor(Color.BLACK);
            ((ViewGroup) titleParent.getParent()).removeView(titleParent);
            LinearLayout fragContainer = (LinearLayout) holder.root.findViewById(R.id.frag_container);
            fragContainer.addView(titleParent, fragContainer.indexOfChild(options) + 1);
            ImageViewAspectRatioUtil.updateLayoutParams(1, holder.cover);
            holder.cover.invalidate();
            holder.cover.setVisibility(View.GONE);
        }
    }

    /**
     * Every clickable option shares one ArticleOptionsListener built from the context, cluster and
     * item. The sources option is enabled only when the cluster has more than one item, and the
     * videos option only when it has at least one video.
     */
    private void initOptionsBar(Clusters cluster, View parent) {
        int sourcesCount = cluster.getMaxItemsCount();
        int videosCount = NumberOfVideosInCluster.getNumbersOfVideos(cluster.getRelatedItems());
        final TextView textViewSourcesIcon = (TextView) parent.findViewById(R.id.option_more_sources_text);
        final TextView textViewVideosIcon = (TextView) parent.findViewById(R.id.option_videos_text);
        final ImageView moreSourceIcon = (ImageView) parent.findViewById(R.id.option_more_sources_icon);
        final ImageView videoIcon = (ImageView) parent.findViewById(R.id.option_videos_icon);
        final ViewGroup sourcesContainer = (ViewGroup) parent.findViewById(R.id.option_more_sources);
        final ViewGroup videoContainer = (ViewGroup) parent.findViewById(R.id.option_videos);

        final ImageView imageViewShareIcon = (ImageView) parent.findViewById(R.id.imageViewShareIcon);
        final ImageView imageViewWebviewIcon = (ImageView) parent.findViewById(R.id.imageViewWebviewIcon);
        final ImageView imageViewReadLaterIcon = (ImageView) parent.findViewById(R.id.imageViewReadLaterIcon);
        final ViewGroup readOnSiteContainer = (ViewGroup) parent.findViewById(R.id.containerReadOnSite);


        ArticleOptionsListener.Builder optionBuilder = new ArticleOptionsListener.Builder();
        ArticleOptionsListener optionListener = optionBuilder.from(mContext).cluster(cluster).item(item).readOnWebListener(itemViewActionListener).shareTag(ItemViewFragment.TAG).build();
        if (sourcesCount <= 1) {
            sourcesContainer.setEnabled(false);
            moreSourceIcon.setEnabled(false);
            textViewSourcesIcon.setText("");
        } else {
            moreSourceIcon.setEnabled(true);
            sourcesContainer.setEnabled(true);
            textViewSourcesIcon.setText(String.valueOf(sourcesCount));
            sourcesContainer.setOnClickListener(optionListener);
        }

        imageViewWebviewIcon.setOnClickListener(optionListener);
        imageViewReadLaterIcon.setOnClickListener(optionListener);
        readOnSiteContainer.setOnClickListener(optionListener);
        imageViewShareIcon.setOnClickListener(optionListener);
        TextView readOnSiteText = (TextView) readOnSiteContainer.findViewById(R.id.textViewReadOnSite);
        readOnSiteText.setText(mContext.getString(R.string.read_on_site) + " " + item.getAssociatedSource());

        if (videosCount > 0) {
            videoContainer.setEnabled(true);
            videoIcon.setEnabled(true);
            textViewVideosIcon.setText(String.valueOf(videosCount));
            videoContainer.setOnClickListener(optionListener);
        } else {
            videoIcon.setEnabled(false);
            videoContainer.setEnabled(false);
            textViewVideosIcon.setText("");
        }

        // Outside cluster mode the count labels are hidden and disabled, while the icons keep the
        // enabled state set above.
        if (!isShowingCluster) {
            textViewSourcesIcon.setVisibility(View.GONE);
            textViewVideosIcon.setVisibility(View.GONE);

            textViewSourcesIcon.setEnabled(false);
            textViewVideosIcon.setEnabled(false);
        }
        tintOptions(imageViewWebviewIcon, imageViewShareIcon, videoIcon, moreSourceIcon, imageViewReadLaterIcon);
    }

    /**
     * Tints each view with a color state list, so the color follows the view's state, such as
     * enabled or disabled, set just before.
     */
    void tintOptions(View... views) {
        for (View v : views) {
            UIUtils.tintViewWithColorStateList(v, R.color.selector_article_option);
        }
    }

    /**
     * Stores the increment and rebinds everything, but updateTextSize reloads fontIncrement from
     * the "font_size_item" preference on each header bind, so that preference decides the size
     * actually shown.
     */
    public void onTextSizeChanged(int progress) {
        this.fontIncrement = progress;
        notifyDataSetChanged();
    }

    /**
     * Converts the base dimensions to sp and adds the increment; for example, a medium size of 16
     * sp with an increment of 2 gives 18 sp for the preview, and the title uses the big dimension
     * the same way.
     */
    private void updateTextSize(HeaderViewHolder holder) {
        fontIncrement = SharedPreference.readInteger("font_size_item", 0);
        float defSize = mContext.getResources().getDimensionPixelSize(R.dimen.text_size_medium);
        float sp = CommonUtilities.pixelsToSp(mContext, defSize);
        sp = sp + fontIncrement;
        if (holder.preview != null)
            holder.preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);

        defSize = mContext.getResources().getDimensionPixelSize(R.dimen.text_size_big);
        sp = CommonUtilities.pixelsToSp(mContext, defSize);
        sp = sp + fontIncrement;
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setPreviewTextProgressVisibility(int visibility) {
        this.previewTextVisibility = visibility;
    }

    /**
     * Returns the adapter position of a comment by id. It returns -1 when there are no comments,
     * the id is unknown, or the comment is not in the filtered list.
     */
    public int positionOfComment(long commentId) {
        int i = -1;
        if (comments != null) {
            Comment cmt = comments.getComment(commentId);
            if (cmt != null) {
                int commentPos = comments.getAllCommentsFiltered().indexOf(cmt);
                i = commentPos == -1 ? -1 : commentPositionToAdapterPosition(commentPos);
            }
        }
        return i;
    }

    /**
     * Detaches the observer registered by the constructor; the ad consumer stops receiving list
     * changes afterwards.
     */
    public void unregisterObserver() {
        unregisterAdapterDataObserver(observer);
    }

    /**
     * Applies the comments manager's filter to the list again but sends no notification itself, so
     * callers must refresh rows if the filtered list changed.
     */
    public void onResume() {
        if (comments != null) {
            comments.filter(commentsMgr, 0);
        }
    }


    /**
     * Holds the row-0 views; the five TagView slots are kept in fixed order for
     * getAssociatedTagView lookups.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup root;
        private ContentLoadingProgressBar progress;
        private ContentLoadingProgressBar previewTextProgress;
        private ImageView cover;
        private TextView title;
        private TextView metadata;
        private TextViewPlus preview;
        private ImageView readLaterIcon;
        private ViewGroup tagsContainer;
        private UniqueTopicView uniqueTopic;
        private TextView getNotified;
        private ArrayList<TagView> tagViews;

        public HeaderViewHolder(View v) {
            super(v);
            root = (ViewGroup) v;
            progress = (ContentLoadingProgressBar) v.findViewById(R.id.progress);
            previewTextProgress = (ContentLoadingProgressBar) v.findViewById(R.id.preview_progress);
            cover = (ImageView) v.findViewById(R.id.cover);
            title = (TextViewPlus) v.findViewById(R.id.textViewArticleTitle);
            metadata = (TextView) v.findViewById(R.id.metadata);
            preview = (TextViewPlus) v.findViewById(R.id.textViewArticleDesc);
            readLaterIcon = (ImageView) v.findViewById(R.id.imageViewReadLaterIcon);
            tagsContainer = (ViewGroup) v.findViewById(R.id.tags);
            uniqueTopic = (UniqueTopicView) v.findViewById(R.id.unique_topic);
            getNotified = (TextView) v.findViewById(R.id.get_notified);

            tagViews = new ArrayList<>();
            tagViews.add((TagView) tagsContainer.findViewById(R.id.tag1));
            tagViews.add((TagView) tagsContainer.findViewById(R.id.tag2));
            tagViews.add((TagView) tagsContainer.findViewById(R.id.tag3));
            tagViews.add((TagView) tagsContainer.findViewById(R.id.tag4));
            tagViews.add((TagView) tagsContainer.findViewById(R.id.tag5));

        }
    }

    /**
     * Row-2 holder; it extends NativeAdViewHolder but only its comment count label is used here.
     */
    public static class BottomHeaderViewHolder extends NativeAdViewHolder {
        TextView commentCount;

        public BottomHeaderViewHolder(View v) {
            super(v);
            commentCount = (TextView) v.findViewById(R.id.comments_count);
        }
    }

    /**
     * Views of one comment row, bound in full by bindComment on every bind since holders are
     * recycled.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView metadata;
        public TextView comment;
        public ImageView upVote;
        public ImageView downVote;
        public TextView voteCount;
        public TextView reply;
        public TextView action;
        public ViewGroup container;

        public CommentViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            metadata = (TextView) v.findViewById(R.id.metadata);
            comment = (TextView) v.findViewById(R.id.comment);
            upVote = (ImageView) v.findViewById(R.id.upvote);
            downVote = (ImageView) v.findViewById(R.id.down_vote);
            voteCount = (TextView) v.findViewById(R.id.action_vote_count);
            reply = (TextView) v.findViewById(R.id.reply);
            action = (TextView) v.findViewById(R.id.extra_action);
            container = (ViewGroup) v.findViewById(R.id.container);
        }

    }

    /**
     * Reports ad impression opportunities when an ad row becomes attached, but only once scrolling
     * has happened and the owning consumer is visible.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        NativeAdItem adItem = getAd(position);

        if (adItem != null && hasScrolled) {
            // The item-view ad reports once per arming of reportItemViewAdOpportunity.
            if (adItem.getAdType() == ConfigFetcher.ITEM_VIEW && reportItemViewAdOpportunity && detailedAdConsumer.isVisible()) {
                adItem.reportImpressionOpportunityEvent();
                reportItemViewAdOpportunity = false;
            }

            // A comment ad reports again only at a new position; attaching at 7 twice reports
            // once, then 12 reports again.
            if (adItem.getAdType() == ConfigFetcher.COMMENTS && position != lastCommentAdPosition && commentsAdConsumer.isVisible()) {
                adItem.reportImpressionOpportunityEvent();
                lastCommentAdPosition = position;
            }
        }

    }

    /**
     * Gates impression reporting in onViewAttachedToWindow.
     */
    public void setHasScrolled(boolean hasScrolled) {
        this.hasScrolled = hasScrolled;
    }
}
