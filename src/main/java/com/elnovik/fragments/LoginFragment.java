/*
 * Shows the comment sign-in screen with Facebook, Twitter and Google buttons and a
 * terms-of-service checkbox, and runs a two-stage login: the social network sign-in through
 * SocialManager, then the comment login through CommentsManager. A button tap is refused with a
 * snackbar unless the box is ticked or the terms are already accepted. If the chosen network is
 * not signed in yet, its login starts and the fragment waits for onLoggedIn, fed by results
 * forwarded from onActivityResult, before calling CommentsManager.login. Results come back through
 * onLogin or onError(int), which hide the progress bar and show feedback or follow-up dialogs.
 */
package com.elnovik.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovik.CreateUserProfileActivity;
import com.elnovik.R;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.social.SocialNetwork;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.SharedPreference;

import java.util.ArrayList;

/**
 * @see CommentLoginDialog
 */
public class LoginFragment extends Fragment implements View.OnClickListener, SocialManager.SocialListener,
        CommentsManager.CommentsListener, CommentTOSDialog.TOSDialogListener {
    private View loginFacebook;
    private View loginTwitter;
    private View loginGoogle;
    private TextView descriptionText;
    private ProgressBar progressBar;
    private SocialManager mSocialManager;
    /**
     * Its checked state is written to the comments_tos preference on every change, and onDismissed
     * resets it from CommentsManager.isTOSAccepted().
     */
    private CheckBox TOSCheckBox;
    private TextView TOSText;
    private CommentsManager mCommentManager;
    /**
     * Only used by startUserProfileActivity, so that onDestroy can drop its pending runnable.
     */
    private Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommentManager = CommentsManager.getInstance(getActivity());
        // Both managers come from getInstance and outlive this fragment, so these registrations
        // must be undone in onDestroy or the managers would keep calling a destroyed fragment.
        mCommentManager.addListener(this);
        mSocialManager = SocialManager.getInstance();
        mSocialManager.addSocialListener(this);
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        descriptionText = (TextView) v.findViewById(R.id.desc);
        TOSCheckBox = (CheckBox) v.findViewById(R.id.checkbox);
        TOSCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This also fires when onDismissed changes the box, so the preference follows the
                // dialog's outcome too.
                SharedPreference.writeBoolean("comments_tos", isChecked);
            }
        });
        TOSText = (TextView) v.findViewById(R.id.tos_text);
        TOSText.setPaintFlags(TOSText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TOSText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentTOSDialog dialog = new CommentTOSDialog();
                // Setting this fragment as target lets the dialog reach it; the fragment
                // implements the dialog's TOSDialogListener, whose onDismissed callback it
                // receives.
                dialog.setTargetFragment(LoginFragment.this, 0);
                dialog.show(getActivity().getSupportFragmentManager(), "tos");
            }
        });
        loginFacebook = v.findViewById(R.id.login_facebook_container);
        loginTwitter = v.findViewById(R.id.login_twitter_container);
        loginGoogle = v.findViewById(R.id.login_google_container);
        loginFacebook.setOnClickListener(this);
        loginTwitter.setOnClickListener(this);
        loginGoogle.setOnClickListener(this);
        descriptionText.setText(getString(R.string.login_fragment_desc));
        return v;
    }

    @Override
    public void onClick(View v) {
        // The gate passes if either condition holds: for example, a returning user whose terms
        // CommentsManager already reports as accepted can log in with the box unticked.
        if (!TOSCheckBox.isChecked() && !CommentsManager.isTOSAccepted()) {
            Snackbar.make(TOSCheckBox, R.string.please_agree_tos, Snackbar.LENGTH_LONG).show();
        } else if (v.getId() == R.id.login_facebook_container) {
            // Not signed in: start that network's own login with the activity, and the comment
            // login follows later from onLoggedIn. Signed in: start the comment login now and show
            // progress until onLogin or onError(int) hides it.
            if (!mSocialManager.isFacebookLoggedIn()) {
                mSocialManager.getFacebookSocial().login(getActivity());
            } else {
                mCommentManager.login(mSocialManager.getFacebookSocial());
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.login_twitter_container) {
            if (!mSocialManager.isTwitterLoggedIn()) {
                mSocialManager.getTwitterSocial().login(getActivity());
            } else {
                mCommentManager.login(mSocialManager.getTwitterSocial());
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.login_google_container) {
            if (!mSocialManager.isGoogleLoggedIn()) {
                mSocialManager.getGoogleSocial().login(getActivity());
            } else {
                mCommentManager.login(mSocialManager.getGoogleSocial());
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoggedIn(SocialNetwork network) {
        // SocialManager calls this once a network login finishes, completing the not-signed-in
        // path of onClick with the same comment login and progress display.
        mCommentManager.login(network);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(SocialNetwork network) {
        // The snackbar is anchored to the Facebook button's view whichever network failed; it only
        // needs a view inside the layout.
        Snackbar.make(loginFacebook, R.string.unknown_error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onLoggedOut(SocialNetwork network) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSocialManager.removeSocialListener(this);
        mCommentManager.removeListener(this);
        // Cancels a profile start still waiting in startUserProfileActivity, so its runnable
        // cannot call getActivity() after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReplied(Comment comment, int parentCommentId, long itemId) {

    }

    @Override
    public void onPosted(Comment comment, int parentCommentId, long itemId) {

    }

    @Override
    public void onLogin(boolean isSilentLogin, ArrayList<LoginIdentity> loginIdentities) {
        Snackbar.make(loginFacebook, R.string.logged_in, Snackbar.LENGTH_LONG).show();

        progressBar.setVisibility(View.GONE);
        // The avatar is refreshed only when the host is CreateUserProfileActivity; other hosts
        // just get the snackbar.
        if (getActivity() instanceof CreateUserProfileActivity) {
            ((CreateUserProfileActivity) getActivity()).loadAvatar();
        }

        // The identity chooser opens only for a non-null, non-empty list; a silent login with no
        // identities ends here.
        if (loginIdentities != null && !loginIdentities.isEmpty()) {
            ChooseIdentityDialog.newInstance(loginIdentities).show(getActivity().getSupportFragmentManager(), "choose_identity");
        }
    }

    @Override
    public void onError(int errorType, Object... data) {
        // Every error path first clears the progress bar shown by onClick or onLoggedIn.
        progressBar.setVisibility(View.GONE);
        if (errorType == CommentsManager.ERROR_TOS) {
            new CommentTOSDialog().show(getFragmentManager(), "tos");
        } else if (errorType == CommentsManager.ERROR_LOGIN) {
            new CommentLoginDialog().show(getFragmentManager(), "CommentLogin");
        } else if (errorType == 2) {
            // This branch reads data[0] without a length check, so callers must pass at least one
            // element; only a non-null Long is formatted by DateTimeUtil.getBanTime into the
            // banned message, and any other payload shows nothing.
            if (data[0] != null && data[0] instanceof Long) {
                Long banTime = (Long) data[0];
                String time = DateTimeUtil.getBanTime(banTime);
                Snackbar.make(descriptionText, getString(R.string.banned, time), Snackbar.LENGTH_LONG).show();
            }
        } else if (errorType == 4) {
            Toast.makeText(getActivity(), R.string.frequent_login_error, Toast.LENGTH_LONG).show();
        } else if (errorType == CommentsManager.ERROR_UNKNOWN) {
            Snackbar.make(descriptionText, R.string.unknown_error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMigrate(SocialNetwork migratedNetwork) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onVoted(Comment comment, boolean upVote, long itemId) {

    }

    @Override
    public void onDisplayNameChanged(String newName) {

    }

    @Override
    public void onReported(Comment comment, long itemId) {

    }

    @Override
    public void onIdentityLinked(String oldLocalIdentity, String newLocalIdentity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same result is passed to all three network objects in turn, with no check of
        // requestCode here.
        mSocialManager.getFacebookSocial().onActivityResult(requestCode, resultCode, data);
        mSocialManager.getTwitterSocial().onActivityResult(requestCode, resultCode, data);
        mSocialManager.getGoogleSocial().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDismissed() {
        // Setting the box to the accepted state fires the checked-change listener when the state
        // differs, so the preference is rewritten to match.
        TOSCheckBox.setChecked(CommentsManager.isTOSAccepted());
    }

    public void startUserProfileActivity() {
        // After a 500 ms delay the host sets its transition animations, finishes, and starts the
        // profile intent built by CommonUtilities. Because the runnable is posted on the
        // fragment's handler, onDestroy can cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_to_right_animation);
                getActivity().finish();
                startActivity(CommonUtilities.generateUserProfileIntent(getActivity()));
            }
        }, 500);
    }
}
