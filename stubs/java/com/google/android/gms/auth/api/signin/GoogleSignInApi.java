/*
 * Stand-in for Google Play Services (com.google.android.gms), whose client needs a real service
 * for every API added to it: only the members the app calls. Sign-in completes with a local
 * account carried by the sign-in intent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

/**
 * The sign-in intent carries a new local account; the host's onActivityResult hands it back. The
 * last account read from a result is kept for silent sign-in until access is revoked.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "googleSignInAccountId";
    private static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    private static final String EXTRA_NAME = "googleSignInDisplayName";
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int CANCELED = 16;
    private GoogleSignInAccount lastAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        String id = UUID.randomUUID().toString();
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_NAME, "Local user");
        if (options != null && options.getServerClientId() != null) {
            intent.putExtra(EXTRA_ID_TOKEN, "local." + options.getServerClientId() + "." + id);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(CANCELED));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_NAME));
        return new GoogleSignInResult(lastAccount, Status.RESULT_SUCCESS);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (lastAccount == null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)));
        }
        return new OptionalPendingResult<>(new GoogleSignInResult(lastAccount, Status.RESULT_SUCCESS));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        lastAccount = null;
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
