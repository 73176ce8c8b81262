/*
 * Shows a user's profile: a header with avatar, social mark and tagline above a tabbed pager whose
 * tab labels carry reputation, badge and post counts. onCreate reads the user from intent extras,
 * builds the views, and either restores a saved profile or starts UserProfileAndPostsTask, which
 * reports back through onSuccess or onError. A successful load stores profile and posts, sends
 * them to the page fragments as local broadcasts, and refreshes the tab labels and tagline.
 * Loading is cancelled in onPause and restarted in onResume while no profile has arrived. Loaded
 * data survives recreation through the saved-instance bundle.
 */
package com.elnovik;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.fragments.EditTaglineDialog;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.grow.userprofile.UserProfilePagerAdapter;
import com.elnovik.model.Badge;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.model.UserProfile;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.social.UserProfileManager;
import com.elnovik.tasks.TaskListener;
import com.elnovik.tasks.UserProfileAndPostsTask;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.UIUtils;

import java.util.ArrayList;

public class UserProfileActivity extends AppCompatActivity implements TaskListener<UserProfileAndPostsTask.Response> {
    private ImageView mAvatar;
    private ImageView mSocialBadge;
    private ImageView mProfileBackground;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tagline;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    // profile related
    private String displayName;
    private String networkName;
    private String userName;
    private String serverKey;
    /**
     * True when the shown user is the signed-in one; it makes the tagline editable, shows the
     * social mark and counts dusty badges.
     */
    private boolean isCurrentUser;
    /**
     * Null until a load succeeds or saved state restores it; several checks use that null to mean
     * nothing is loaded yet.
     */
    private UserProfile mUserProfile;
    private ArrayList<SoapboxEntry> userPosts;

    private ContentLoadingProgressBar mProgressBar;
    private Toolbar mToolbar;
    private UserProfileManager mUserProfileManager;
    /**
     * Latest load; each fetch replaces it, and onPause and onResume inspect it.
     */
    private UserProfileAndPostsTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.default_bg));
        // All four values come from the starting intent and feed the load task, the avatar loader
        // and the title.
        displayName = getIntent().getStringExtra("bundle_display_name");
        networkName = getIntent().getStringExtra("bundle_network_name");
        userName = getIntent().getStringExtra("bundle_username");
        serverKey = getIntent().getStringExtra("bundle_server_key");

        isCurrentUser = CommentsManager.isCurrentUser(userName);
        mUserProfileManager = UserProfileManager.getInstance(this);

        mToolbar = getToolbar();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        if (UIUtils.isLollipopAndAbove()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the display name and whether this is the current user; updateTabsTexts
        // then treats tab indexes 0, 1 and 2 as reputation, badges and posts.
        viewPager.setAdapter(new UserProfilePagerAdapter(this,
                getSupportFragmentManager(),
                displayName, isCurrentUser));
        // Keeps pages up to two positions away from the selected one alive instead of destroying
        // and recreating them on swipes.
        viewPager.setOffscreenPageLimit(2);
        if (getIntent().getBooleanExtra("showBadges", false)) {
            // The extra is removed once used, so a recreated activity, which gets the same intent
            // back, does not jump to badges again.
            getIntent().removeExtra("showBadges");
            viewPager.setCurrentItem(1);
        } else if (CommonUtilities.isRTL()) {
            // In right-to-left layouts the pages run mirrored, so the last index holds the first
            // logical page; updateTabsTexts uses the same mirroring.
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is not logged; position 1 is logged as badges and any higher position as
                // posts, together with whether the profile is the viewer's own.
                if (position > 0) {
                    AnalyticsManager.log(
                            String.format("User profile %1$s opened", position == 1 ? "badges" : "posts"),
                            EventParameter.from("Self", isCurrentUser));
                }
                // Every page change, page 0 included, is announced to local receivers as
                // ACTION_PAGE_SELECT.
                Intent i = new Intent("ACTION_PAGE_SELECT");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // line color is white
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));

        tagline = (TextView) findViewById(R.id.text_user_tagline);
        tagline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the profile owner can edit; before the profile has loaded, the dialog opens
                // with an empty tagline.
                if (isCurrentUser) {
                    String existingTagline = "";
                    if (mUserProfile != null) {
                        existingTagline = mUserProfile.tagline;
                    }
                    EditTaglineDialog.newInstance(existingTagline).show(getSupportFragmentManager(), "EditTaglineDialog");
                }
            }
        });

        mAvatar = (ImageView) findViewById(R.id.user_avatar);
        mSocialBadge = (ImageView) findViewById(R.id.social_badge);
        ImageLoader imageLoader = new ImageLoader(this);
        imageLoader.loadUserAvatar(mAvatar, networkName, userName);

        // The mark shows only for a current user signed in through a network. Facebook and Twitter
        // get their own image, and any other network hides it while keeping its space; for other
        // users the layout's default visibility stands.
        if (isCurrentUser && !CommentsManager.isLoggedInAnonymously()) {
            mSocialBadge.setVisibility(View.VISIBLE);
            if (CommentsManager.getNetworkName().equals("Facebook")) {
                mSocialBadge.setImageResource(R.drawable.socialmark_fb);
            } else if (CommentsManager.getNetworkName().equals("Twitter")) {
                mSocialBadge.setImageResource(R.drawable.socialmark_twitter);
            } else {
                mSocialBadge.setVisibility(View.INVISIBLE);
            }
        }

        mProfileBackground = (ImageView) findViewById(R.id.profile_bg);
        // Tints the background image with the primary colour in overlay mode.
        mProfileBackground.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.OVERLAY);

        mProgressBar = (ContentLoadingProgressBar) findViewById(R.id.progress);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setScrimsShown(true);
        collapsingToolbarLayout.setTitleEnabled(true);
        collapsingToolbarLayout.setTitle(displayName);

        // Restore the profile from the saved state, if any
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; posts are saved only together with
            // the profile, so a null profile here means nothing was saved and a new load starts
            // below.
            mUserProfile = savedInstanceState.getParcelable("bundle_up");
            userPosts = savedInstanceState.getParcelableArrayList("bundle_sp_entries");
            if (mUserProfile != null) {
                updateTagline(mUserProfile.tagline);
            }
            updateTabsTexts();
        }
        if (mUserProfile == null) {
            fetchDataAsync();
        } else {
            mProgressBar.hide();
        }

    }

    /**
     * Finds the toolbar once and caches it; onError also uses it to anchor its snackbar.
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
        // The up arrow behaves as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    void fetchDataAsync() {
        // Each call builds a new task and overwrites the field, so onPause cancels only the latest
        // one. The thread pool executor lets it run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        mProgressBar.show();
        task = new UserProfileAndPostsTask(this,
                networkName, serverKey, userName,
                this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the objects
        if (mUserProfile != null) {
            // Nothing is stored before the first successful load, so a recreated activity then
            // loads again.
            outState.putParcelable("bundle_up", mUserProfile);
            outState.putParcelableArrayList("bundle_sp_entries", userPosts);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (task != null) {
            // Leaving the screen cancels the load. cancel(true) may also interrupt the worker
            // thread. onResume starts it again.
            task.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A load cancelled in onPause before the profile came runs again.
        if (task != null && task.isCancelled() && mUserProfile == null) {
            fetchDataAsync();
        }
    }

    /**
     * Sends two local broadcasts for the page fragments: EVENT_UP_DATA with the profile under
     * bundle_up, and one whose action is bundle_sp_entries carrying the posts under that same key.
     * Receivers have to register for exactly these action strings.
     */
    public void broadcastValues() {
        // updates fragments
        Intent intent = new Intent("EVENT_UP_DATA");
        intent.putExtra("bundle_up", mUserProfile);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // update posts
        Intent userPosts = new Intent("bundle_sp_entries");
        userPosts.putParcelableArrayListExtra("bundle_sp_entries", this.userPosts);
        LocalBroadcastManager.getInstance(this).sendBroadcast(userPosts);
    }

    public void updateTabsTexts() {
        // Guards calls made before onCreate has created the tabs.
        if (tabLayout == null) {
            return;
        }
        // i is the logical tab: 0 for reputation, 1 for badges, 2 for posts. In right-to-left
        // layouts it is mirrored to the physical tab; with three tabs, i = 0 writes to tab 2 and i
        // = 2 writes to tab 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (CommonUtilities.isRTL()) {
                tab = tabLayout.getTabAt(tabLayout.getTabCount() - 1 - i);
            }
            if (tab == null) {
                continue;
            }
            // first is reputation
            if (i == 0 && mUserProfile != null) {
                Spannable title = UIUtils.getTitleSubtitleSpannable(
                        String.valueOf(mUserProfile.totalPoints),
                        getString(R.string.reputation), true, 1.5f);
                tab.setCustomView(R.layout.tab_layout_big_text);
                tab.setText(title);
            }
            // second is badge
            if (i == 1 && mUserProfile != null && mUserProfile.badges != null) {
                int ownedBadgesCount = 0;
                // count only owned, showable badges
                for (Badge badge : mUserProfile.badges) {
                    // A badge counts only with an ownedLevel of at least 1, and a superfan badge
                    // only if the manager allows it for its subsystem. Dusty badges count only for
                    // the owner: owned levels 2, 0 and a dusty 1 give 2 for the owner and 1 for
                    // anyone else.
                    if (badge.ownedLevel < 1
                            || (badge.isSuperFan()
                            && !mUserProfileManager.canShowSuperfanBadge(badge.getSubsystem()))) {
                        continue;
                    }
                    // count the number of badges owned
                    // if it's current user, then don't skip the dusty ones
                    if (isCurrentUser) {
                        ownedBadgesCount++;
                    } else if (!badge.dusty) {
                        ownedBadgesCount++;
                    }
                }

                Spannable title = UIUtils.getTitleSubtitleSpannable(
                        String.valueOf(ownedBadgesCount),
                        getString(R.string.badges), true, 1.5f);
                tab.setCustomView(R.layout.tab_layout_big_text);
                tab.setText(title);
            }
            // third is post
            if (i == 2 && userPosts != null) {
                // The post count is the size of the loaded list; a null list leaves the tab text
                // as it was.
                Spannable title = UIUtils.getTitleSubtitleSpannable(
                        String.valueOf(userPosts.size()),
                        getString(R.string.posts), true, 1.5f);
                tab.setCustomView(R.layout.tab_layout_big_text);
                tab.setText(title);
            }
        }
    }

    @Override
    public void onSuccess(UserProfileAndPostsTask.Response result) {
        // Profile and posts are stored before broadcasting and relabelling, since both read these
        // fields. The cast is to ArrayList because the broadcast and saved-state calls take that
        // type.
        mUserProfile = result.userProfile;
        userPosts = (ArrayList<SoapboxEntry>) result.posts;
        broadcastValues();
        updateTabsTexts();
        mProgressBar.hide();
        updateTagline(mUserProfile.tagline);
    }

    /**
     * Also writes the text into the loaded profile, so a later save or edit dialog sees it. The
     * owner with no tagline gets an empty field with a hint; another user without one gets the
     * view hidden but still taking space.
     */
    public void updateTagline(String tagline) {
        if (mUserProfile != null) {
            mUserProfile.tagline = tagline;
        }
        if (isCurrentUser) {
            // current user profile
            if (!TextUtils.isEmpty(tagline)) {
                this.tagline.setText(tagline);
            } else {
                this.tagline.setText("");
                this.tagline.setHint(getString(R.string.tagline_hint));
            }
        } else if (!TextUtils.isEmpty(tagline)) {
            this.tagline.setText(tagline);
        } else {
            this.tagline.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError() {
        // Hides the spinner and offers a retry that runs the same fetch with the same intent
        // values.
        mProgressBar.hide();
        Snackbar.make(getToolbar(), R.string.unknown_error, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchDataAsync();
                    }
                })
                .setActionTextColor(Color.WHITE)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to each of the three networks without checking the request
        // code.
        SocialManager.getInstance().getFacebookSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getTwitterSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getGoogleSocial().onActivityResult(requestCode, resultCode, data);
    }
}
