package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elnovik.R;
import com.elnovik.utilities.SharedPreference;

/**
 * The comments' terms of use. Accept stores "comments_tos" as true and decline as false; on
 * dismissal the target fragment, or else the activity, hears it when it is a TOSDialogListener.
 */
public class CommentTOSDialog extends DialogFragment {

    public interface TOSDialogListener {
        void onDismissed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreference.writeBoolean("comments_tos", which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.comments_tos_title)
                .setMessage(R.string.comments_tos_body)
                .setPositiveButton(R.string.accept, listener)
                .setNegativeButton(R.string.decline, listener)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Object listener = getTargetFragment() != null ? getTargetFragment() : getActivity();
        if (listener instanceof TOSDialogListener) {
            ((TOSDialogListener) listener).onDismissed();
        }
    }
}
