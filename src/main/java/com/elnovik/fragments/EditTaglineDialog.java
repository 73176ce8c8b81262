/*
 * A dialog that edits a tagline passed in through its arguments and, on Save, hands the typed text
 * to UserProfileManager.saveTagline. The result comes back through a TaskListener. On success, the
 * opening activity, cast to UserProfileActivity, shows the saved value unless it has been
 * destroyed. On error, a short toast appears.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import com.elnovik.R;
import com.elnovik.UserProfileActivity;
import com.elnovik.social.UserProfileManager;
import com.elnovik.tasks.TaskListener;
import com.elnovik.utilities.CommonUtilities;

/**
 * Edits the signed-in user's tagline. Save stores it on the server; the profile screen that opened
 * the dialog then shows it as stored, or a toast tells of a failure.
 */
public class EditTaglineDialog extends DialogFragment {

    /**
     * The current tagline is kept in the arguments bundle, so it is still there when the framework
     * recreates the fragment.
     */
    public static EditTaglineDialog newInstance(String tagline) {
        Bundle args = new Bundle();
        args.putString("tagline", tagline);
        EditTaglineDialog dialog = new EditTaglineDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent; the root of dialog_edit_tagline must be an EditText for this
        // cast to succeed.
        final EditText input = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_tagline, null);
        input.setText(getArguments().getString("tagline"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.edit_tagline)
                .setView(input)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(getActivity(), input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Static and given the activity, so the callback refers to the activity rather than to this
     * fragment, which is already dismissed by the time the save answers.
     */
    private static void save(final FragmentActivity activity, String tagline) {
        UserProfileManager.getInstance(activity).saveTagline(tagline, new TaskListener<String>() {
            @Override
            public void onSuccess(String saved) {
                // The activity must be a UserProfileActivity; the cast and update happen only
                // while it is still alive.
                if (!CommonUtilities.isActivityDestroyed(activity)) {
                    ((UserProfileActivity) activity).updateTagline(saved);
                }
            }

            @Override
            public void onError() {
                Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
