package com.elnovik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.fragments.PickLocaleFragment;
import com.elnovik.iab.AdsRemovalHelper;
import com.elnovik.social.UserProfileManager;
import com.elnovik.utilities.CommonUtilities;

/**
 * The base of the main screen: the toolbar with the search, font and special items, the drawer's
 * actions, the session ids that tell a new session, and the ads-removal state the ad managers
 * follow.
 */
public abstract class ActionBarFragmentActivity extends AppCompatActivity {

    protected boolean isPaused;
    protected long currentSessionID;
    protected long oldSessionID;
    protected String selectedTabName;
    protected String mSearchString = "";
    protected AdsRemovalHelper adsRemovalHelper;
    protected Animation extra_zoom_in_animation;
    private Toolbar mToolbar;

    /** Fetches the signed-in user's profile; its count of unseen engagements goes to the badge. */
    protected final Runnable fetchUserProfileData = new Runnable() {
        @Override
        public void run() {
            UserProfileManager.getInstance(ActionBarFragmentActivity.this).fetchUserProfileData(
                    new UserProfileManager.NotificationCountListener() {
                        @Override
                        public void onNotificationCountChanged(int notificationCount) {
                            ActionBarFragmentActivity.this.onNotificationCountChanged(notificationCount);
                        }
                    });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsRemovalHelper = new AdsRemovalHelper(this);
        extra_zoom_in_animation = AnimationUtils.loadAnimation(this, R.anim.extra_zoom_in_animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        oldSessionID = currentSessionID;
        currentSessionID = ElnoVikApplication.getCurrentSessionID();
        adsRemovalHelper.checkAdRemovalStatus();
        initAdManagers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /** The layout's toolbar is the action bar from the moment the content is set. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setUpMainActivityToolBar();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /** Makes the layout's toolbar the action bar once; later calls rebuild its menu. */
    protected void setUpMainActivityToolBar() {
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem search = menu.findItem(R.id.search);
        ((SearchView) search.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search.collapseActionView();
                getSearchDataForTopic(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                mSearchString = text;
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionOpenSpecial) {
            onClickMenuActionSpecial(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onClickMenuActionSettings(MenuItem item) {
        new PickLocaleFragment().show(getSupportFragmentManager(), "locale_frag");
    }

    protected void onClickMenuActionAboutUs(MenuItem item) {
        startActivity(new Intent(this, WebViewActivity.class).putExtra("title", getString(R.string.about_us))
                .putExtra("url", getString(R.string.about_us_url)));
    }

    protected void onClickMenuActionFeedback(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
        startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
    }

    protected void onClickMenuActionRate(MenuItem item) {
        CommonUtilities.readArticle(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
    }

    protected void onClickMenuActionShare(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_app_text, getString(R.string.app_name), getPackageName()));
        startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
    }

    protected void onClickRemoveAds(MenuItem item) {
        adsRemovalHelper.purchase();
    }

    protected void showSnackBar(String text, String action, View.OnClickListener listener) {
        Snackbar.make(mToolbar, text, Snackbar.LENGTH_LONG).setAction(action, listener).show();
    }

    protected abstract void onClickMenuActionSpecial(MenuItem item);

    protected abstract void getSearchDataForTopic(String topicSearchString);

    protected abstract void onNavigationTabSelected(int tabId);

    protected abstract void onNotificationCountChanged(int notificationCount);

    protected abstract void initAdManagers();

    protected abstract void setFontOnClickListeners(View popUpEntity);

    protected abstract void changeFont(boolean isIncrease);

    protected abstract void onNewSession();
}
