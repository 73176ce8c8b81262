/*
 * Stand-in for Google Play Services App Invites (com.google.android.gms.appinvite): an invitation
 * is found when the activity was opened with a deep link (its intent data).
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class AppInviteInvitationResult implements Result {

    private final Intent intent;

    AppInviteInvitationResult(Intent intent) {
        this.intent = intent != null && intent.getData() != null ? intent : null;
    }

    @Override
    public Status getStatus() {
        return new Status(intent != null ? 0 : 1);
    }

    public Intent getInvitationIntent() {
        return intent;
    }
}
