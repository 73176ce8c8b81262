/*
 * A one-button alert whose message puts the install count from its arguments into
 * invite_completed_message.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elnovik.R;

/**
 * Tells the user that the friends they invited completed the invite challenge.
 */
public class MassiveInviteCompletedDialog extends DialogFragment {

    public static MassiveInviteCompletedDialog newInstance(int installsObtained) {
        MassiveInviteCompletedDialog dialog = new MassiveInviteCompletedDialog();
        Bundle args = new Bundle();
        // The count is stored in the arguments, so it survives the framework recreating the
        // dialog.
        args.putInt("installs_obtained", installsObtained);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.invite_completed_title)
                .setMessage(getString(R.string.invite_completed_message, getArguments().getInt("installs_obtained")))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
