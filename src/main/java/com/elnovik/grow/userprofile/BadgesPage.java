package com.elnovik.grow.userprofile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elnovik.R;
import com.elnovik.model.Badge;
import com.elnovik.model.UserProfile;
import com.elnovik.social.UserProfileManager;

/**
 * The badges page: the owned badges with their levels, superfan ones only for subsystems that show
 * them; dusty badges are shown faded on one's own profile and left out on others'.
 */
public class BadgesPage extends UserProfilePage {

    public BadgesPage() {
        super("EVENT_UP_DATA", "bundle_up", R.layout.fragment_profile_list);
    }

    @Override
    void bind(View view, Intent data) {
        UserProfile profile = data.getParcelableExtra("bundle_up");
        ViewGroup list = (ViewGroup) view.findViewById(R.id.list);
        list.removeAllViews();
        UserProfileManager manager = UserProfileManager.getInstance(getContext());
        for (Badge badge : profile.badges) {
            if (badge.ownedLevel < 1 || badge.dusty && !isCurrentUser()
                    || badge.isSuperFan() && !manager.canShowSuperfanBadge(badge.getSubsystem())) {
                continue;
            }
            addRow(list, getString(R.string.badge_row, getString(badge.isSuperFan() ? R.string.badge_superfan
                    : R.string.badge_reader), badge.ownedLevel)).setAlpha(badge.dusty ? 0.5f : 1f);
        }
        showEmpty(view, list, getString(R.string.no_badges));
    }
}
