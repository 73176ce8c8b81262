package com.elnovik.viewadapters.v2;

import com.elnovik.model.SoapboxEntry;

/**
 * What the user does to a community entry in a list or its bottom sheet.
 */
public interface SoapboxActionListener {

    void onSoapboxEntryPressed(SoapboxEntry entry);

    void onPollOptionPressed(SoapboxEntry model, String option);

    void onSoapboxEntryVotePressed(SoapboxEntry model, boolean isUpVote);

    /** The entry's actions, in a bottom sheet. */
    void onSoapboxEntryActionExpand(SoapboxEntry entry);

    void onEntryBlockPressed(SoapboxEntry entry);

    void onEntryDeletePressed(SoapboxEntry entry);

    void onEntryReportPressed(SoapboxEntry entry);

    void onCommentsPressed(SoapboxEntry entry);

    void onEntryEditPressed(SoapboxEntry entry);
}
