/*
 * Binds one SoapboxEntry into a shared row layout and routes presses to a SoapboxActionListener.
 * bind writes the holder's views from the entry. It makes this model the click listener of the
 * vote, comment and more views, and in list mode of the row as well; onClick tells them apart by
 * view id. SoapboxPollModel builds on bind and relies on it emptying pollOptions first.
 */
package com.elnovik.viewadapters.v2.recyclermodels;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovik.R;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.UIUtils;
import com.elnovik.viewadapters.v2.SoapboxActionListener;
import com.elnovik.viewadapters.v2.SoapboxAdapter;

/**
 * The row of a community post: author, text, votes, comments and the entry's actions. In a list
 * the text is cut and a press opens the entry; detailed, it shows whole.
 */
public class SoapboxPostModel implements RecyclerViewModel<SoapboxEntry, RecyclerView.ViewHolder>, SoapboxAdapter.Row,
        View.OnClickListener {

    /**
     * Line cap of the text in list mode; detailed rows lift it to Integer.MAX_VALUE.
     */
    private static final int LIST_MAX_LINES = 6;

    final Context mContext;
    final SoapboxEntry mEntry;
    final SoapboxActionListener mListener;
    private final ImageLoader mImageLoader;
    private final boolean mDetailed;

    SoapboxPostModel(Context context, ImageLoader imageLoader, SoapboxEntry entry, SoapboxActionListener listener, boolean detailed) {
        mContext = context;
        mImageLoader = imageLoader;
        mEntry = entry;
        mListener = listener;
        mDetailed = detailed;
    }

    public static SoapboxPostModel create(Context context, ImageLoader imageLoader, SoapboxEntry entry,
                                          SoapboxActionListener listener, boolean detailed) {
        return new SoapboxPostModel(context, imageLoader, entry, listener, detailed);
    }

    public SoapboxEntry getEntry() {
        return mEntry;
    }

    @Override
    public void bind(ViewHolder holder) {
        // Every view is written on each bind, because RecyclerView reuses holders and anything
        // left unset would show a previous entry's values.
        mImageLoader.loadUserAvatar(holder.avatar, mEntry.networkName, mEntry.userName);
        // The relative time is measured from now, so the same entry may read "2 hours ago" and
        // later "3 hours ago" when bound again.
        holder.metadata.setText(mEntry.displayName + " · " + DateUtils.getRelativeTimeSpanString(mEntry.time));
        holder.text.setText(mEntry.text);
        holder.text.setMaxLines(mDetailed ? Integer.MAX_VALUE : LIST_MAX_LINES);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, UIUtils.getListTextSize(mContext, R.dimen.text_size_medium));
        holder.upVote.setText(mContext.getString(R.string.soapbox_up_votes, mEntry.upVotes));
        // A vote of 1 marks the up count and -1 marks the down count; any other value, such as 0,
        // marks neither.
        holder.upVote.setActivated(mEntry.vote == 1);
        holder.downVote.setText(mContext.getString(R.string.soapbox_down_votes, mEntry.downVotes));
        holder.downVote.setActivated(mEntry.vote == -1);
        holder.comments.setText(mContext.getString(R.string.soapbox_comments, mEntry.commentCount));
        // Set explicitly rather than assumed, since the holder may come from a row that changed
        // it.
        holder.comments.setVisibility(View.VISIBLE);
        holder.more.setVisibility(View.VISIBLE);
        // Cleared so a reused holder keeps no other entry's poll options; SoapboxPollModel adds
        // its own after this.
        holder.pollOptions.removeAllViews();
        for (View view : new View[]{holder.upVote, holder.downVote, holder.comments, holder.more}) {
            view.setOnClickListener(this);
        }
        // In detailed mode the row is not pressable, so the open-entry branch of onClick can only
        // come from list rows.
        holder.itemView.setOnClickListener(mDetailed ? null : this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both vote views share one call; the flag is true for up and false for down.
        if (id == R.id.soapbox_up_vote || id == R.id.soapbox_down_vote) {
            mListener.onSoapboxEntryVotePressed(mEntry, id == R.id.soapbox_up_vote);
        } else if (id == R.id.soapbox_comments) {
            mListener.onCommentsPressed(mEntry);
        } else if (id == R.id.soapbox_more) {
            mListener.onSoapboxEntryActionExpand(mEntry);
        } else {
            mListener.onSoapboxEntryPressed(mEntry);
        }
    }

    public static ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_soapbox_entry, parent, false));
    }

    /** The row of an entry, or of a comment, which leaves the entry's parts unused. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final ImageView more;
        public final TextView metadata;
        public final TextView text;
        public final TextView upVote;
        public final TextView downVote;
        public final TextView comments;
        public final LinearLayout pollOptions;

        ViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.soapbox_avatar);
            more = (ImageView) v.findViewById(R.id.soapbox_more);
            metadata = (TextView) v.findViewById(R.id.soapbox_metadata);
            text = (TextView) v.findViewById(R.id.soapbox_text);
            upVote = (TextView) v.findViewById(R.id.soapbox_up_vote);
            downVote = (TextView) v.findViewById(R.id.soapbox_down_vote);
            comments = (TextView) v.findViewById(R.id.soapbox_comments);
            pollOptions = (LinearLayout) v.findViewById(R.id.soapbox_poll_options);
        }
    }
}
