/*
 * Shows the profile's total points in one text view, bound from the UserProfile extra of the
 * shared profile broadcast.
 */
package com.elnovik.grow.userprofile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnovik.R;
import com.elnovik.model.UserProfile;

/** The reputation page: the user's points. */
public class ReputationPage extends UserProfilePage {

    public ReputationPage() {
        super("EVENT_UP_DATA", "bundle_up", R.layout.fragment_reputation);
    }

    @Override
    void bind(View view, Intent data) {
        UserProfile profile = data.getParcelableExtra("bundle_up");
        ((TextView) view.findViewById(R.id.text_points)).setText(getString(R.string.reputation_points, profile.totalPoints));
    }
}
