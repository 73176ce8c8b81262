/*
 * Runs a swipeable profile-creation walkthrough: a toolbar with an up button, an avatar, a tinted
 * background and a ViewPager of tutorial pages tracked by a circle indicator. The inner adapter
 * builds three tutorial pages, plus a login page when the user is not logged in, and reverses page
 * order in right-to-left layouts. Activity results are handed to the Twitter, Facebook and Google
 * handlers, and choosing an identity or tapping the action closes this screen and opens the user
 * profile screen.
 */
package com.elnovik;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.elnovik.fragments.ChooseIdentityDialog;
import com.elnovik.fragments.LoginFragment;
import com.elnovik.fragments.ProfileTutorialFragment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

public class CreateUserProfileActivity extends AppCompatActivity
        implements ChooseIdentityDialog.OnLoginIdentityChosenListener {

    private Toolbar mToolbar;
    /**
     * Read once in onCreate; the adapter reads this field directly, so its page count and third
     * page follow whatever value it holds.
     */
    private boolean isLoggedIn;
    private ImageView mAvatar;
    private ImageView mProfileBackground;
    private ViewPager mPager;

    /**
     * The suppression covers the getSupportActionBar() calls below, which rely on the toolbar
     * having been installed as the action bar.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_profile);
        mToolbar = getToolbar();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isLoggedIn = CommentsManager.isLoggedIn();

        mAvatar = (ImageView) findViewById(R.id.avatar);
        mProfileBackground = (ImageView) findViewById(R.id.profile_bg);
        // OVERLAY blending tints the background image with the primary colour rather than
        // replacing it.
        mProfileBackground.setColorFilter(getResources().getColor(R.color.primary),
                PorterDuff.Mode.OVERLAY);

        mPager = (ViewPager) findViewById(R.id.pager);

        mPager.setAdapter(new CreateProfileAdapter(getSupportFragmentManager(), isLoggedIn));

        // In RTL the pager starts at the last index, which the adapter maps back to the first
        // tutorial page; with four pages, item 3 becomes 4 - 1 - 3 = 0.
        if (CommonUtilities.isRTL()) {
            mPager.setCurrentItem(mPager.getAdapter().getCount() - 1);
        }
        CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.indicator);

        // Bound after the adapter and starting item are set, so the indicator shows the right page
        // count and position.
        titleIndicator.setViewPager(mPager);
    }

    /**
     * Looks the toolbar up once and caches it; returns null if the layout has no toolbar view.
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
        // The up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onIdentityChosen(LoginIdentity identity) {
        // The chosen identity is not read here; the screen is closed and the profile screen opened
        // with the slide animation.
        overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_to_right_animation);
        finish();
        startActivity(CommonUtilities.generateUserProfileIntent(this));
    }

    /**
     * A new ImageLoader is made on each call; mAvatar must already be set by onCreate.
     */
    public void loadAvatar() {
        ImageLoader imageLoader = new ImageLoader(this);
        imageLoader.loadUserAvatar(mAvatar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three social handlers regardless of requestCode; no filtering
        // happens here.
        SocialManager.getInstance().getTwitterSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getFacebookSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getGoogleSocial().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the profile screen, applies the slide animation, then closes this screen so it is not
     * left on the back stack.
     */
    public void onActionClicked(View v) {
        startActivity(CommonUtilities.generateUserProfileIntent(this));
        overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_to_right_animation);
        finish();
    }


    private class CreateProfileAdapter extends FragmentPagerAdapter {

        /**
         * The isLoggedIn argument is not stored; getItem and getCount read the activity's field
         * instead.
         */
        public CreateProfileAdapter(FragmentManager fm, boolean isLoggedIn) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // In RTL layouts the pages are shown in reverse order
            if (CommonUtilities.isRTL()) {
                // Example: logged in, count is 3, so pager position 0 shows logical page 2 and
                // position 2 shows page 0.
                position = getCount() - 1 - position;
            }
            switch (position) {
                case 0:
                    fragment = ProfileTutorialFragment.newInstance(
                            getString(R.string.create_profile_tut1_title),
                            getString(R.string.create_profile_tut1_desc),
                            new int[] { R.drawable.notification_empty_state_icon });
                    break;
                case 1:
                    fragment = ProfileTutorialFragment.newInstance(
                            getString(R.string.create_profile_tut2_title),
                            getString(R.string.create_profile_tut2_desc,
                                    CommonUtilities.getShortAppName(getApplicationContext())),
                            new int[]{R.drawable.reputation_activation_icon});
                    break;
                case 2:
                    // When logged in, the third page also gets a button label, since no login page
                    // follows it.
                    fragment = isLoggedIn ?
                            ProfileTutorialFragment.newInstance(
                                    getString(R.string.create_profile_tut3_title),
                                    getString(R.string.create_profile_tut3_desc),
                                    getString(R.string.take_me_to_user_profile),
                                    new int[]{R.drawable.badges_activation_icon}) :
                            ProfileTutorialFragment.newInstance(
                                    getString(R.string.create_profile_tut3_title),
                                    getString(R.string.create_profile_tut3_desc),
                                    new int[]{R.drawable.badges_activation_icon});
                    break;
                case 3:
                    // Only reached when getCount returns 4, that is when the user is not logged
                    // in.
                    fragment = new LoginFragment();
                    break;
                default:
                    // Not reached with the current counts; falls back to the third tutorial page
                    // without a button.
                    fragment = ProfileTutorialFragment.newInstance(
                            getString(R.string.create_profile_tut3_title),
                            getString(R.string.create_profile_tut3_desc),
                            new int[]{R.drawable.badges_activation_icon});
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // One fewer page when logged in drops the login page at index 3.
            return isLoggedIn ? 3 : 4;
        }
    }
}
