/*
 * Stand-in for Google Play Services App Invites (com.google.android.gms.appinvite): an invitation
 * is found when the activity was opened with a deep link (its intent data).
 */
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class AppInviteApi {

    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
            boolean autoLaunchDeepLink) {
        return new PendingResult<>(new AppInviteInvitationResult(activity.getIntent()));
    }
}
