/*
 * Builds a one-button alert that reports how an invite challenge ended. The three numbers are kept
 * in the fragment arguments, so they survive the fragment being recreated.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elnovik.R;

/**
 * Tells the user that the invite challenge ran out of time, with the installs obtained and those
 * that were still missing.
 */
public class MassiveInviteExpiredDialog extends DialogFragment {

    public static MassiveInviteExpiredDialog newInstance(int days, int installsObtained, int installsRemaining) {
        MassiveInviteExpiredDialog dialog = new MassiveInviteExpiredDialog();
        Bundle args = new Bundle();
        // The counts are packed in the order days, obtained, remaining. onCreateDialog reads them
        // back by index 0, 1 and 2 as the message's format arguments.
        args.putIntArray("counts", new int[]{days, installsObtained, installsRemaining});
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] counts = getArguments().getIntArray("counts");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.invite_expired_title)
                .setMessage(getString(R.string.invite_expired_message, counts[0], counts[1], counts[2]))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
