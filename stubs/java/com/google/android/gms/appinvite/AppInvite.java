/*
 * Stand-in for Google Play Services App Invites (com.google.android.gms.appinvite): an invitation
 * is found when the activity was opened with a deep link (its intent data).
 */
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public final class AppInvite {
    public static final Api<Void> API = new Api<>("AppInvite.API");
    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    private AppInvite() {
    }
}
