/*
 * Extends the post row with the poll. After the post is bound, one row_poll_option view per option
 * is inflated into pollOptions, showing the option and its vote count. Each press passes the
 * option to the listener, then binds the whole row again.
 */
package com.elnovik.viewadapters.v2.recyclermodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnovik.R;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.viewadapters.v2.SoapboxActionListener;

/**
 * The row of a community poll: a post's row with the options, their vote counts and the user's
 * choice marked; pressing an option votes for it and redraws the row.
 */
public class SoapboxPollModel extends SoapboxPostModel {

    SoapboxPollModel(Context context, ImageLoader imageLoader, SoapboxEntry entry, SoapboxActionListener listener, boolean detailed) {
        super(context, imageLoader, entry, listener, detailed);
    }

    public static SoapboxPollModel create(Context context, ImageLoader imageLoader, SoapboxEntry entry,
                                          SoapboxActionListener listener, boolean detailed) {
        return new SoapboxPollModel(context, imageLoader, entry, listener, detailed);
    }

    @Override
    public void bind(final ViewHolder holder) {
        super.bind(holder);
        // options and optionVotes are read at the same index, so optionVotes needs at least as
        // many entries as options.
        for (int i = 0; i < mEntry.options.size(); i++) {
            final String option = mEntry.options.get(i);
            TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.row_poll_option, holder.pollOptions, false);
            view.setText(mContext.getString(R.string.soapbox_poll_option, option, mEntry.optionVotes.get(i)));
            // Only the option equal to the entry's pollVote is marked; a null pollVote marks none.
            view.setActivated(option.equals(mEntry.pollVote));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPollOptionPressed(mEntry, option);
                    // super.bind first empties pollOptions, so this rebinding rebuilds the options
                    // from the entry instead of adding a second set.
                    bind(holder);
                }
            });
            holder.pollOptions.addView(view);
        }
    }
}
