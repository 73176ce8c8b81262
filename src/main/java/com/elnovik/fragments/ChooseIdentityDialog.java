/*
 * Shows the user's login identities as tappable rows and makes the tapped one the comments login
 * identity. Rows come from the "identities" argument; anonymous identities are always listed,
 * while others appear only when their network exists and is logged in. Tapping an anonymous
 * identity with no display name opens a nested CommentLoginDialog in anonymous mode. Its nickname
 * comes back through onDisplayNameChosen to CommentsManager, whose onDisplayNameChanged callback
 * links the identity to the first non-anonymous identity and completes the choice. The
 * CommentsManager listener is added in onCreate and removed in onDestroy.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.R;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.social.SocialNetwork;
import com.elnovik.utilities.ImageLoader;

import java.util.ArrayList;

public class ChooseIdentityDialog extends DialogFragment {

    private ArrayList<LoginIdentity> identities;
    CommentsManager commentsMgr;
    /**
     * Set on a row tap and kept while the nested nickname dialog is open, so the manager callback
     * knows which identity to update; setLoginIdentity does nothing while it is null.
     */
    private LoginIdentity chosenIdentity;

    /**
     * The list travels in the fragment arguments so it survives recreation; onCreate reads it back
     * under the same "identities" key.
     */
    public static DialogFragment newInstance(ArrayList<LoginIdentity> identityList) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("identities", identityList);
        ChooseIdentityDialog dialog = new ChooseIdentityDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public ChooseIdentityDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentsMgr = CommentsManager.getInstance(getActivity());
        commentsMgr.addListener(commentsListener);
        identities = getArguments().getParcelableArrayList("identities");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.great));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_choose_identity, null);
        builder.setView(v);

        ViewGroup container = (ViewGroup) v.findViewById(R.id.container);

        ImageLoader imgLoader = new ImageLoader(getContext());
        if (identities != null) {
            for (final LoginIdentity loginIdentity : identities) {
                if (!loginIdentity.isAnonymous()) {
                    SocialNetwork network = SocialManager.getInstance().getSocialWithNetworkName(loginIdentity.networkName);
                    // A non-anonymous identity whose network is unknown or logged out gets no row.
                    if (network == null || !network.isLoggedIn()) continue;
                }

                ViewGroup row = (ViewGroup) inflater.inflate(R.layout.choose_identity_row, container, false);
                ImageView avatar = (ImageView) row.findViewById(R.id.image_avatar);
                imgLoader.loadUserAvatar(avatar, loginIdentity.networkName, loginIdentity.userName);
                TextView name = (TextView) row.findViewById(R.id.text_identity);
                name.setText(loginIdentity.displayName);

                if (loginIdentity.isAnonymous() && TextUtils.isEmpty(loginIdentity.displayName)) {
                    name.setText(getString(R.string.choose_nickname));
                }

                // The tag carries the identity to the click handler, which reads it back from the
                // clicked view rather than capturing the loop variable.
                row.setTag(loginIdentity);
                container.addView(row);

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginIdentity identity = (LoginIdentity) v.getTag();
                        chosenIdentity = identity;
                        // A nameless anonymous identity needs a nickname first; using the child
                        // fragment manager makes this dialog the nested dialog's
                        // getParentFragment, which is how the nickname finds its way back here.
                        if (identity.isAnonymous() && TextUtils.isEmpty(identity.displayName)) {
                            CommentLoginDialog.newInstance(CommentLoginDialog.STATE_ANONYMOUS).show(getChildFragmentManager(), "change_dis");
                        } else {
                            setLoginIdentity();
                        }
                    }
                });
            }
        }

        return builder.create();
    }

    /**
     * Called by CommentLoginDialog with the typed nickname. The rename is requested only when the
     * chosen identity is anonymous and the list holds a non-anonymous identity; completion arrives
     * later in commentsListener.onDisplayNameChanged.
     */
    public void onDisplayNameChosen(String displayName) {
        LoginIdentity toIdentity = getSocialIdentity();
        if (toIdentity != null) {
            if (chosenIdentity.isAnonymous()) {
                commentsMgr.changeDisplayName(displayName, chosenIdentity);
            }
        }
    }

    /**
     * Records the choice in CommentsManager, tells the host activity if it implements the
     * listener, then closes this dialog.
     */
    private void setLoginIdentity() {
        if (chosenIdentity != null) {
            commentsMgr.setLoginIdentity(chosenIdentity);
            if (getActivity() instanceof OnLoginIdentityChosenListener) {
                ((OnLoginIdentityChosenListener) getActivity()).onIdentityChosen(chosenIdentity);
            }
            dismiss();
        }
    }

    /**
     * Returns the first non-anonymous identity in list order, or null when the list is empty or
     * every entry is anonymous.
     */
    @Nullable
    public LoginIdentity getSocialIdentity() {
        for (LoginIdentity identity : identities) {
            if (!identity.isAnonymous()) return identity;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        commentsMgr.removeListener(commentsListener);
    }

    /**
     * On a rename it copies the new name onto the chosen identity, links it to the social identity
     * and finishes the choice; ignored when no row has been tapped.
     */
    private CommentsManager.CommentsListener commentsListener = new CommentsManager.BaseCommentListener() {
        @Override
        public void onDisplayNameChanged(String name) {
            if (chosenIdentity != null) {
                chosenIdentity.displayName = name;
                commentsMgr.linkIdentity(chosenIdentity, getSocialIdentity());
                setLoginIdentity();
            }
        }
    };

    public interface OnLoginIdentityChosenListener {
        void onIdentityChosen(LoginIdentity loginIdentity);
    }
}
