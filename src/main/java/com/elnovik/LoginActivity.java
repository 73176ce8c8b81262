/*
 * Runs one screen in two modes picked from an intent extra: linking the current anonymous comments
 * identity to a social network, or signing in to comments through one. A LoginDelegate chosen in
 * onCreate supplies the texts and decides each step. A tap on a network container calls
 * CommentsManager at once if that network is already logged in; otherwise it starts the network's
 * own login, whose result reaches onLoggedIn and then the delegate. CommentsManager answers
 * through commentsListener, which forwards to the delegate. Sign-in can end in an identity chooser
 * whose choice finishes the activity with RESULT_OK.
 */
package com.elnovik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovik.fragments.ChooseIdentityDialog;
import com.elnovik.fragments.CommentTOSDialog;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.social.SocialNetwork;
import com.elnovik.utilities.SharedPreference;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity implements SocialManager.SocialListener, CommentTOSDialog.TOSDialogListener, ChooseIdentityDialog.OnLoginIdentityChosenListener {
    /**
     * Values for the login_activity_action_type extra; a missing extra means ACTION_LINK, and any
     * value other than ACTION_LINK selects sign-in.
     */
    public static final int ACTION_LINK = 1;
    public static final int ACTION_SIGNUP = 2;
    Toolbar mToolbar;
    ProgressBar progressBar;
    LoginDelegate delegate;
    SocialManager socialManager;
    CommentsManager commentsManager;
    private CheckBox TOSCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_account);

        // Read before anything else because the delegate it selects fills the texts below and
        // receives every later callback; getExtras() is dereferenced directly, so the starting
        // intent has to carry extras.
        int actionType = getIntent().getExtras().getInt("login_activity_action_type", ACTION_LINK);
        delegate = getDelegate(actionType);

        // commentsListener is set by a field initializer, so it already exists here; both
        // registrations made here are undone in onDestroy.
        commentsManager = CommentsManager.getInstance(this);
        commentsManager.addListener(commentsListener);

        socialManager = SocialManager.getInstance();
        socialManager.addSocialListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        mToolbar = getToolbar();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TOSCheckBox = (CheckBox) findViewById(R.id.checkbox);
        // Each toggle is stored at once under comments_tos, before any network is tapped.
        TOSCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreference.writeBoolean("comments_tos", isChecked);
            }
        });
        // The terms block is shown only in sign-in mode while terms are not yet accepted; the link
        // flow never checks them.
        if (actionType == ACTION_LINK || CommentsManager.isTOSAccepted()) {
            findViewById(R.id.tos_container).setVisibility(View.GONE);
        }
        TextView TOSText = (TextView) findViewById(R.id.tos_text);
        TOSText.setPaintFlags(TOSText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Opens the terms dialog; its dismissal comes back through onDismissed, which resyncs the
        // checkbox.
        TOSText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentTOSDialog dialog = new CommentTOSDialog();
                dialog.show(getSupportFragmentManager(), "tos");
            }
        });


        // Title, description and subtitle differ per mode; in link mode the title embeds the
        // current display name.
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(delegate.getTitle());

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(delegate.getDescription());

        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        subtitle.setText(delegate.getSubtitle());

        ViewGroup facebookContainer = (ViewGroup) findViewById(R.id.facebook_container);
        ViewGroup twitterContainer = (ViewGroup) findViewById(R.id.twitter_container);
        ViewGroup googleContainer = (ViewGroup) findViewById(R.id.google_container);
        // Each container carries its SocialNetwork as a tag so the single click listener below can
        // tell which one was tapped.
        facebookContainer.setTag(socialManager.getFacebookSocial());
        twitterContainer.setTag(socialManager.getTwitterSocial());
        googleContainer.setTag(socialManager.getGoogleSocial());
        TextView linkFacebook = (TextView) findViewById(R.id.link_facebook);
        TextView linkTwitter = (TextView) findViewById(R.id.link_twitter);
        TextView linkGoogle = (TextView) findViewById(R.id.link_gplus);
        // Labels come from the delegate: a fixed login string per network in sign-in mode, or the
        // formatted, upper-cased link text in link mode.
        linkFacebook.setText(delegate.getActionStringForNetwork(socialManager.getFacebookSocial()));
        linkTwitter.setText(delegate.getActionStringForNetwork(socialManager.getTwitterSocial()));
        linkGoogle.setText(delegate.getActionStringForNetwork(socialManager.getGoogleSocial()));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialNetwork network = (SocialNetwork) v.getTag();
                delegate.onSocialNetworkClick(network);
            }
        };

        facebookContainer.setOnClickListener(clickListener);
        twitterContainer.setOnClickListener(clickListener);
        googleContainer.setOnClickListener(clickListener);
    }

    /**
     * Only ACTION_LINK yields the link delegate; ACTION_SIGNUP and any unknown value give sign-in.
     */
    private LoginDelegate getDelegate(int actionType) {
        return actionType == ACTION_LINK ? new LinkDelegate() : new SignInDelegate();
    }

    /**
     * Looks the toolbar up once and caches it; a layout without one leaves it null, and every call
     * then repeats the lookup.
     */
    protected Toolbar getToolbar() {
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
        }
        return mToolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        // The action bar's up arrow acts like the back button, returning to whatever started this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A network login started from this activity reports back here; the result goes to all
        // three networks rather than being routed by request code.
        SocialManager.getInstance().getTwitterSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getFacebookSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getGoogleSocial().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoggedIn(SocialNetwork network) {
        // Fires after a network's own login completes; the delegate then signs in to comments or
        // links with that network.
        delegate.onSocialLogin(network);
    }

    @Override
    public void onLoggedOut(SocialNetwork network) {
    }

    @Override
    public void onError(SocialNetwork network) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both listeners keeps the managers from calling into this activity after it is
        // gone.
        socialManager.removeSocialListener(this);
        commentsManager.removeListener(commentsListener);
    }

    @Override
    public void onIdentityChosen(LoginIdentity identity) {
        // Reached from the identity chooser shown by SignInDelegate.onLogin; the chosen identity
        // itself is not read here, and the caller only sees RESULT_OK.
        progressBar.setVisibility(View.GONE);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onDismissed() {
        // Called when the terms dialog closes; sets the checkbox to the acceptance state
        // CommentsManager reports.
        TOSCheckBox.setChecked(CommentsManager.isTOSAccepted());
    }

    /**
     * Per-mode strategy: commentsListener forwards the two comments callbacks, onLoggedIn forwards
     * onSocialLogin, and the click listener forwards onSocialNetworkClick; the getters feed the
     * screen texts once in onCreate.
     */
    private static abstract class LoginDelegate {
        public abstract void onLogin(boolean isSilentLogin, ArrayList<LoginIdentity> loginIdentities);

        public abstract void onIdentityLinked(String localUsername, String displayName);

        public abstract void onSocialLogin(SocialNetwork network);
        public abstract void onSocialNetworkClick(SocialNetwork network);
        public abstract String getTitle();
        public abstract String getDescription();
        public abstract String getSubtitle();
        public abstract String getActionStringForNetwork(SocialNetwork network);
    }

    private class SignInDelegate extends LoginDelegate {
        @Override
        public void onLogin(boolean isSilentLogin, ArrayList<LoginIdentity> loginIdentities) {
            Snackbar.make(progressBar, R.string.logged_in, Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            // A null or empty identity list closes the screen; one or more identities open the
            // chooser, whose choice reaches onIdentityChosen.
            if (loginIdentities == null || loginIdentities.isEmpty()) {
                finish();
            } else {
                ChooseIdentityDialog.newInstance(loginIdentities).show(getSupportFragmentManager(), "choose_identity");
            }
        }

        @Override
        public void onIdentityLinked(String localUsername, String displayName) {

        }

        @Override
        public void onSocialLogin(SocialNetwork network) {
            // Runs after the network's own login; the progress bar stays visible until
            // commentsListener delivers onLogin.
            commentsManager.login(network);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSocialNetworkClick(SocialNetwork network) {
            // Either a ticked box on this screen or an earlier acceptance lets the tap through. An
            // already logged-in network goes straight to comments login; otherwise the network
            // login runs first and onSocialLogin continues later.
            if (TOSCheckBox.isChecked() || CommentsManager.isTOSAccepted()) {
                if (network.isLoggedIn()) {
                    progressBar.setVisibility(View.VISIBLE);
                    commentsManager.login(network);
                } else {
                    network.login(LoginActivity.this);
                }
            }  else {
                Snackbar.make(TOSCheckBox, R.string.please_agree_tos, Snackbar.LENGTH_LONG).show();
            }
        }

        @Override
        public String getTitle() {
            return getString(R.string.sign_in_title);
        }

        @Override
        public String getDescription() {
            return getString(R.string.sign_in_desc);
        }

        @Override
        public String getSubtitle() {
            return getString(R.string.sign_in_subtitle);
        }

        @Override
        public String getActionStringForNetwork(SocialNetwork network) {
            // Matches on the network name: Google and Twitter get their own strings, and every
            // other name, Facebook included, gets the Facebook one.
            return "Google".equals(network.getNetworkName()) ? getString(R.string.gplus_login) :
                    "Twitter".equals(network.getNetworkName()) ? getString(R.string.twitter_login) :
                            getString(R.string.facebook_login);
        }
    }

    /**
     * Link mode has no terms gate, matching the terms block being hidden for it in onCreate.
     */
    private class LinkDelegate extends LoginDelegate {

        @Override
        public void onLogin(boolean isSilentLogin, ArrayList<LoginIdentity> loginIdentities) {
        }

        @Override
        public void onIdentityLinked(String localUsername, String displayName) {
            // Once linked, replaces this screen with the compose screen instead of returning a
            // result.
            progressBar.setVisibility(View.GONE);
            startActivity(new Intent(LoginActivity.this, ComposeSoapboxEntryActivity.class));
            finish();
        }

        @Override
        public void onSocialLogin(SocialNetwork network) {
            progressBar.setVisibility(View.VISIBLE);
            commentsManager.linkAnonymousIdentity(network);
        }

        @Override
        public void onSocialNetworkClick(SocialNetwork network) {
            // Same shape as sign-in without the terms check: link at once if the network is logged
            // in, else log in first and link from onSocialLogin.
            if (network.isLoggedIn()) {
                progressBar.setVisibility(View.VISIBLE);
                commentsManager.linkAnonymousIdentity(network);
            } else {
                network.login(LoginActivity.this);
            }
        }

        @Override
        public String getTitle() {
            return getString(R.string.account_link_title, CommentsManager.getCurrentDisplayName());
        }

        @Override
        public String getDescription() {
            return getString(R.string.account_link_desc);
        }

        @Override
        public String getSubtitle() {
            return getString(R.string.account_link_subtitle);
        }

        @Override
        public String getActionStringForNetwork(SocialNetwork network) {
            // The network name fills the link_with format and the whole result is upper-cased, so
            // the name appears in capitals within the label.
            return getString(R.string.link_with, network.getNetworkName()).toUpperCase();
        }
    }

    /**
     * Bridges CommentsManager callbacks to whichever delegate onCreate picked; errors go on to the
     * base listener's handling.
     */
    CommentsManager.CommentsListener commentsListener = new CommentsManager.BaseCommentListener() {

        @Override
        public void onLogin(boolean isSilentLogin, ArrayList<LoginIdentity> loginIdentities) {
            delegate.onLogin(isSilentLogin, loginIdentities);
        }

        @Override
        public void onIdentityLinked(String localUsername, String displayName) {
            delegate.onIdentityLinked(localUsername, displayName);
        }

        @Override
        public void onError(int errorCode, Object... obj) {
            super.onError(errorCode, obj);
        }
    };
}
