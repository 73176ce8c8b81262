/*
 * Decides once per version change whether to show a plain OK dialog with the release notes. The
 * last recorded version, kept in preferences, is its only state.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elnovik.R;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.SharedPreference;

/**
 * Tells what changed in this version, once after an update. A fresh install only records its
 * version.
 */
public class WhatsNewDialog extends DialogFragment {

    /**
     * Records the current version on every call, so a second call in the same version returns
     * false. For example, seen 0 on a fresh install gives false, seen 40 with current 41 gives
     * true, and seen 41 with current 41 gives false.
     */
    public static boolean shouldShow(Context context) {
        int seen = SharedPreference.readInteger("whats_new_version", 0);
        int current = CommonUtilities.getAppVersion(context);
        SharedPreference.writeInteger("whats_new_version", current);
        return seen != 0 && seen != current;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.whats_new_title)
                .setMessage(R.string.whats_new_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
