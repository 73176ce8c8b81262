package com.elnovik.grow.userprofile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elnovik.R;
import com.elnovik.utilities.CommonUtilities;

/**
 * The profile's pages: reputation, badges and posts, in reverse order in RTL so that the first one
 * stays at the start side. Each page hears the loaded data by local broadcast.
 */
public class UserProfilePagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.reputation, R.string.badges, R.string.posts};

    private final Context mContext;
    private final Bundle mArgs = new Bundle();

    public UserProfilePagerAdapter(Context context, FragmentManager fm, String displayName, boolean isCurrentUser) {
        super(fm);
        mContext = context;
        mArgs.putString("display_name", displayName);
        mArgs.putBoolean("current_user", isCurrentUser);
    }

    private int page(int position) {
        return CommonUtilities.isRTL() ? getCount() - 1 - position : position;
    }

    @Override
    public Fragment getItem(int position) {
        int page = page(position);
        Fragment fragment = page == 0 ? new ReputationPage() : page == 1 ? new BadgesPage() : new PostsPage();
        fragment.setArguments(new Bundle(mArgs));
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TITLES[page(position)]);
    }
}
