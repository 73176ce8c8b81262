/*
 * Lets the user sign in to comments either through Facebook, Twitter or Google, or anonymously
 * with a nickname. mState selects which input is visible, the network radio group or the nickname
 * field; toggleState flips it, and the starting value comes from the "state" argument. The
 * positive button is enabled only when updatePositiveButton finds a valid nickname or a checked
 * network that is logged in, and it is re-checked on text edits, radio changes and social login or
 * logout callbacks. Pressing it either hands the nickname to a parent ChooseIdentityDialog or
 * calls CommentsManager.login, and the dialog closes when CommentsManager reports a login or an
 * error. Both manager listeners are registered in onCreate and removed in onDestroy.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnovik.R;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.social.SocialNetwork;
import com.elnovik.utilities.CommonUtilities;

import java.util.ArrayList;

public class CommentLoginDialog extends DialogFragment implements SocialManager.SocialListener,
        CommentsManager.CommentsListener
{
    SocialManager mSocialMgr;
    public static final String TAG = "CommentLogin";
    CommentsManager commentsMgr;
    EditText mNicknameEdit;
    RadioGroup mRadioGroup;
    /**
     * Shown after a login request is sent and hidden again in onLogin.
     */
    ProgressBar progressBar;

    /**
     * initialState is expected to be STATE_SOCIAL_NETWORK or STATE_ANONYMOUS; onCreateDialog
     * compares it with mState to pick the starting layout.
     */
    public static DialogFragment newInstance(int initialState) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", initialState);
        CommentLoginDialog dialog = new CommentLoginDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static int STATE_SOCIAL_NETWORK = 0,
            STATE_ANONYMOUS = 1;

    /**
     * Starts at 0, which equals STATE_SOCIAL_NETWORK; only toggleState changes it.
     */
    private int mState;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        commentsMgr = CommentsManager.getInstance(getActivity());
        commentsMgr.addListener(this);

        mSocialMgr = SocialManager.getInstance();
        mSocialMgr.addSocialListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_comment_choose_network, null);
        String title = getString(R.string.choose_network);
        builder.setView(v)
                .setTitle(title);

        // Null listeners here; the real click handlers are attached in onShow.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);

        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        mNicknameEdit = (EditText) v.findViewById(R.id.change_nickname);
        // Every edit re-checks the nickname, so the positive button follows its length as the user
        // types.
        mNicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updatePositiveButton();
            }
        });

        mRadioGroup = (RadioGroup) v.findViewById(R.id.radio_networks);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking a network that is not logged in starts its login from the activity; the
                // button stays disabled until onLoggedIn triggers another check.
                if (checkedId == R.id.radio_facebook) {
                    if (!mSocialMgr.isFacebookLoggedIn()) {
                        mSocialMgr.getFacebookSocial().login(getActivity());
                    }
                }

                if (checkedId == R.id.radio_twitter) {
                    if (!mSocialMgr.isTwitterLoggedIn()) {
                        mSocialMgr.getTwitterSocial().login(getActivity());
                    }
                }

                if (checkedId == R.id.radio_google) {
                    if (!mSocialMgr.isGoogleLoggedIn()) {
                        mSocialMgr.getGoogleSocial().login(getActivity());
                    }
                }

                // Choosing the anonymous option switches the layout to the nickname field.
                if (checkedId == R.id.radio_anonymous) {
                    toggleState();
                }

                updatePositiveButton();
            }
        });

        AlertDialog dialog = builder.create();

        //Used this so that positive button doesn't close the dialog
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The buttons can be fetched only once the dialog is shown, so their enabled
                // state, text and click handlers are set here rather than on the builder.
                updatePositiveButton();
                setNegativeText(R.string.cancel);

                if (mState == STATE_ANONYMOUS) {
                    getDialog().setTitle(R.string.choose_nickname);
                } else {
                    getDialog().setTitle(R.string.choose_network);
                }

                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dismiss();
                            }
                        });

                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // These stay empty when nothing matches; Facebook supplies only a
                                // token, so its secret is sent empty.
                                String networkName = "";
                                String accessToken = "";
                                String accessSecret = "";
                                boolean isFacebookSelected = ((RadioButton) mRadioGroup.findViewById(R.id.radio_facebook)).isChecked(),
                                        isTwitterSelected = ((RadioButton) mRadioGroup.findViewById(R.id.radio_twitter)).isChecked(),
                                        isGoogleSelected = ((RadioButton) mRadioGroup.findViewById(R.id.radio_google)).isChecked();

                                if (mState == STATE_ANONYMOUS){
                                    // Anonymous login goes out under the network name
                                    // "AndroidDevice", with the nickname as token and the device's
                                    // unique ID as secret.
                                    networkName = "AndroidDevice";
                                    accessToken = mNicknameEdit.getText().toString();
                                    accessSecret = CommonUtilities.getAndroidUniqueID(getActivity());
                                } else if (mState == STATE_SOCIAL_NETWORK)
                                {
                                    if (isFacebookSelected)
                                    {
                                        networkName = "Facebook";
                                        accessToken = mSocialMgr.getFacebookSocial().getAccessToken();
                                    } else if (isTwitterSelected)
                                    {
                                        networkName = "Twitter";
                                        accessToken = mSocialMgr.getTwitterSocial().getAccessToken();
                                        accessSecret = mSocialMgr.getTwitterSocial().getAccessSecret();
                                    } else if (isGoogleSelected)
                                    {
                                        networkName = "Google";
                                        accessToken = mSocialMgr.getGoogleSocial().getAccessToken();
                                        accessSecret = mSocialMgr.getGoogleSocial().getAccessSecret();
                                    }
                                }

                                showProgress();
                                // When nested inside ChooseIdentityDialog, the nickname goes to
                                // that parent instead of a login and this dialog closes at once;
                                // with no such parent the nickname is sent through
                                // commentsMgr.login like a network token.
                                if (mState == STATE_ANONYMOUS) {
                                    DialogFragment fragment = (DialogFragment) getParentFragment();
                                    if (fragment instanceof ChooseIdentityDialog) {
                                        ChooseIdentityDialog chooseIdentityDialog = (ChooseIdentityDialog) fragment;
                                        chooseIdentityDialog.onDisplayNameChosen(accessToken);
                                        dismiss();
                                        return;
                                    }
                                }
                                // The dialog stays open with progress visible; onLogin or onError
                                // from CommentsManager closes it.
                                commentsMgr.login(networkName, accessToken, accessSecret);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });

        // getInt yields 0 (social) when the key is absent. With only two states one toggle reaches
        // the requested one: newInstance(STATE_ANONYMOUS) gives 1, which differs from the starting
        // 0, so toggleState switches to the nickname layout.
        if (getArguments() != null) {
            int state = getArguments().getInt("state");
            if (state != mState) toggleState();
        }

        if (mState == STATE_ANONYMOUS) mRadioGroup.check(R.id.radio_anonymous);
        return dialog;
    }

    private void showProgress() {
    }

    /**
     * Flips between the two states and shows only the matching input, then re-evaluates the
     * positive button for the new state.
     */
    private void toggleState() {
        if (mState == STATE_SOCIAL_NETWORK) {
            mState = STATE_ANONYMOUS;
            mNicknameEdit.setVisibility(View.VISIBLE);
            mRadioGroup.setVisibility(View.GONE);
        } else {
            mState = STATE_SOCIAL_NETWORK;
            mNicknameEdit.setVisibility(View.GONE);
            mRadioGroup.setVisibility(View.VISIBLE);
        }

        updatePositiveButton();
    }

    /**
     * Works only after the dialog has been shown, when getDialog and its buttons exist; it is
     * called from onShow.
     */
    private void setNegativeText(@StringRes int stringRes) {
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setText(getString(stringRes));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSocialMgr.removeSocialListener(this);
        commentsMgr.removeListener(this);
    }

    @Override
    public void onLoggedIn(SocialNetwork network) {
        updatePositiveButton();
    }

    /**
     * A network login failure shows a snackbar anchored to the radio group and leaves the dialog
     * open.
     */
    @Override
    public void onError(SocialNetwork network) {
        Snackbar.make(mRadioGroup, R.string.connection_error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onLoggedOut(SocialNetwork network) {
        updatePositiveButton();
    }

    /**
     * Passes every activity result to all three network objects; no request code is checked here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mSocialMgr.getFacebookSocial().onActivityResult(requestCode, resultCode, data);
        mSocialMgr.getTwitterSocial().onActivityResult(requestCode, resultCode, data);
        mSocialMgr.getGoogleSocial().onActivityResult(requestCode, resultCode, data);
    }

    private void updatePositiveButton() {
        // Anonymous state needs a valid nickname; social state needs a checked network that
        // reports itself logged in, and with none checked the button stays off.
        boolean enable = false;
        if (mState == STATE_ANONYMOUS) {
            enable = isValidNickname();
        } else if (mState == STATE_SOCIAL_NETWORK) {
            boolean isFacebookSelected = ((RadioButton) mRadioGroup.findViewById(R.id.radio_facebook)).isChecked(),
                    isTwitterSelected = ((RadioButton) mRadioGroup.findViewById(R.id.radio_twitter)).isChecked(),
                    isGoogleSelected = ((RadioButton) mRadioGroup.findViewById(R.id.radio_google)).isChecked();
            if (isFacebookSelected) {
                enable = mSocialMgr.isFacebookLoggedIn();
            } else if (isTwitterSelected){
                enable = mSocialMgr.isTwitterLoggedIn();
            } else if (isGoogleSelected){
                enable = mSocialMgr.isGoogleLoggedIn();
            }
        }

        // In either state some radio button must also be checked, so an unchecked group always
        // disables the button.
        enable = enable && mRadioGroup.getCheckedRadioButtonId() != -1;

        // getDialog is null while onCreateDialog is still running, for example when toggleState is
        // called there, so the update is skipped and redone in onShow.
        if (getDialog() != null) ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
    }

    public boolean isValidNickname() {
        // Needs at least three characters, spaces included: "Ann" passes, "Al" fails.
        return mNicknameEdit.getText().toString().length() > 2;
    }

    /**
     * Any completed login, silent or not, hides the progress and closes the dialog; the returned
     * identities are not used here.
     */
    @Override
    public void onLogin(boolean isSilentLogin, ArrayList<LoginIdentity> loginIdentities) {
        progressBar.setVisibility(View.GONE);
        dismiss();
    }

    /**
     * The remaining CommentsListener callbacks have no effect in this dialog.
     */
    @Override
    public void onReplied(Comment comment, int position, long itemId) {

    }

    @Override
    public void onPosted(Comment comment, int position, long itemId) {

    }

    @Override
    public void onDisplayNameChanged(String name) {

    }

    /**
     * Every CommentsManager error closes the dialog, whatever the code or arguments.
     */
    @Override
    public void onError(int errorCode, Object... args) {
        dismiss();
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onMigrate(SocialNetwork migratedNetwork) {

    }

    @Override
    public void onVoted(Comment comment, boolean upVote, long itemId) {

    }

    @Override
    public void onReported(Comment comment, long itemId) {

    }

    @Override
    public void onIdentityLinked(String fromNetwork, String toNetwork) {

    }
}
