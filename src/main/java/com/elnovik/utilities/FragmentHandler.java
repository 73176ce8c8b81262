package com.elnovik.utilities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnovik.R;
import com.elnovik.fragments.CommunityFragment;
import com.elnovik.fragments.MyTopicsFragment;
import com.elnovik.fragments.PickLocaleFragment;
import com.elnovik.fragments.SummaryViewFragment;
import com.elnovik.views.PerspectivesView;

/**
 * Shows the screen of each bottom tab in the container, each one kept and hidden while another is
 * shown. All news is tagged "perspective"; the others by their tab name. The shown one hears that
 * it is visible to the user, the hidden ones that they are not.
 */
public class FragmentHandler {

    private final FragmentActivity mActivity;
    private final int mContainerId;

    public FragmentHandler(FragmentActivity activity, int containerId) {
        mActivity = activity;
        mContainerId = containerId;
    }

    public void showBottomNavFragment(String tabName) {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        String tag = tabName.equals(mActivity.getString(R.string.all_news)) ? "perspective" : tabName;
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment shown : manager.getFragments()) {
            if (shown.getId() == mContainerId && shown != fragment) {
                transaction.hide(shown);
                shown.setUserVisibleHint(false);
            }
        }
        if (fragment == null) {
            fragment = create(tabName);
            transaction.add(mContainerId, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        fragment.setUserVisibleHint(true);
    }

    private Fragment create(String tabName) {
        if (tabName.equals(mActivity.getString(R.string.my_topics))) {
            return new MyTopicsFragment();
        }
        if (tabName.equals(mActivity.getString(R.string.community))) {
            return new CommunityFragment();
        }
        PerspectivesView perspectives = (PerspectivesView) mActivity.findViewById(R.id.perspectives);
        return SummaryViewFragment.getInstance(perspectives.getSelectedPerspective(), tabName);
    }

    public void showPickLocaleFragment() {
        new PickLocaleFragment().show(mActivity.getSupportFragmentManager(), "locale_frag");
    }
}
