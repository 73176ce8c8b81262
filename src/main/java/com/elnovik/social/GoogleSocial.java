/*
 * Signs users in with Google through GoogleApiClient and the Auth sign-in API, keeping the ID
 * token of the last successful sign-in in memory as the access token. login starts the sign-in
 * Activity with RC_SIGN_IN, and the hosting Activity must pass its result to onActivityResult.
 * That method feeds handleResult and then notifies the OnLoggedInListener. refreshToken gets a
 * token without UI through silent sign-in. logout clears local state and revokes access on a
 * connected client. The display name and account id live in SharedPreference, so they outlast the
 * in-memory token.
 */
package com.elnovik.social;

import static com.elnovik.utilities.LogUtils.LOGD;
import static com.elnovik.utilities.LogUtils.LOGE;
import static com.elnovik.utilities.LogUtils.LOGI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.elnovik.R;
import com.elnovik.tasks.TaskListener;
import com.elnovik.utilities.SharedPreference;

public class GoogleSocial implements SocialNetwork<GoogleSocial.OnLoggedInListener>, GoogleApiClient.OnConnectionFailedListener {
    /**
     * onActivityResult matches this request code to pick out the sign-in result. Results with
     * other codes get only the client disconnect.
     */
    private static final int RC_SIGN_IN = 9091;
    private static final String TAG = GoogleSocial.class.getCanonicalName();
    @Nullable
    private String accessToken;
    private boolean isLoggedIn;
    private OnLoggedInListener callback;
    @Nullable
    private GoogleApiClient googleApiClient;
    /**
     * getAvatarURL inserts this into the avatar URL. It stays null until setApiKey is called.
     */
    private String apiKey;

    public GoogleSocial() {
        // accessToken is always null on a new instance, so this starts as false. The saved name
        // and id are not consulted.
        isLoggedIn = !TextUtils.isEmpty(getAccessToken());
    }

    @Override
    public void login(Context context) {
        if (callback == null) {
            throw new IllegalStateException("Must call setLoginCallback() before login()");
        }
        try {
            googleApiClient = getClient(context);
            // connect() returns before the client is connected, and the sign-in intent is built
            // without waiting. Any exception is only logged, and the callback is not told.
            googleApiClient.connect();
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            ((Activity) context).startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception ex) {
            LOGI(TAG, "Could not sign-in to google, make sure to call onStart/onStop methods to initialize GoogleApiClient properly");
        }
    }

    /**
     * Tries a silent sign-in and passes the new token to listener.onSuccess, or calls onError.
     * blockingConnect holds the calling thread until the connection attempt ends. If an exception
     * is thrown, it is only logged and the listener gets neither call.
     */
    public void refreshToken(Context context, final TaskListener<String> listener) {
        try {
            GoogleApiClient client = getClient(context);
            ConnectionResult result = client.blockingConnect();
            if (result.isSuccess()) {
                OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(client);
                // A sign-in that is already available yields a result at once. Otherwise the same
                // handling runs later in the result callback, and both paths disconnect the client
                // afterwards.
                if (pendingResult.isDone()) {
                    GoogleSignInResult signInResult = pendingResult.get();
                    if (handleResult(signInResult)) {
                        listener.onSuccess(getAccessToken());
                    } else {
                        listener.onError();
                    }
                    client.disconnect();
                } else {
                    pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                        @Override
                        public void onResult(@NonNull GoogleSignInResult result) {
                            if (handleResult(result)) {
                                listener.onSuccess(getAccessToken());
                            } else {
                                listener.onError();
                            }
                            client.disconnect();
                        }
                    });
                }
            } else {
                listener.onError();
            }
        } catch (Exception ex) {
            LOGI(TAG, "Could not refresh token");
        }
    }

    /**
     * Returns true only for a successful result that carries a non-empty ID token. That token
     * becomes the access token, and the display name and account id are saved for getUsername and
     * getUserId. On false, no state is changed.
     */
    public boolean handleResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null && !TextUtils.isEmpty(acct.getIdToken())) {
                LOGD(TAG, "Logged in :" + acct.getDisplayName());
                accessToken = acct.getIdToken();
                SharedPreference.writeString("googleDisplayName", acct.getDisplayName());
                SharedPreference.writeString("googleUseId", acct.getId());
                isLoggedIn = true;
                return true;
            }
        }
        return false;
    }

    @NonNull
    public GoogleApiClient getClient(Context context) {
        // Each call builds a new, unconnected client that asks for an ID token for the web client
        // id resource, plus the email. That ID token is what handleResult stores.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.google_web_client_id))
                .requestEmail()
                .build();
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso);

        return clientBuilder.build();
    }

    @Override
    public void logout(Context context) {
        // Local state is cleared before any revoke, so isLoggedIn, getUsername and getUserId
        // reflect the logout at once, even if the revoke never succeeds. Exceptions from the
        // revoke path are swallowed.
        isLoggedIn = false;
        accessToken = null;
        SharedPreference.removeKey("googleDisplayName");
        SharedPreference.removeKey("googleUseId");
        try {
            // With no connected client from an earlier login, a new one is connected and the revoke
            // runs once it connects, since revokeAccess needs a connected client.
            if (googleApiClient == null || !googleApiClient.isConnected()) {
                googleApiClient = getClient(context);
                googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        doRevoke();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                });
                googleApiClient.connect();
            } else {
                doRevoke();
            }
        } catch (Exception ign) {
        }
    }

    /**
     * Uses the googleApiClient field, which must be connected; logout calls this only once a
     * connection exists. The client is disconnected only when the revoke succeeds.
     */
    public void doRevoke() {
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                if (status.isSuccess()) {
                    LOGI(TAG, "revokeAccess succeeded");
                    tryClientDisconnect();
                }
            }
        });
    }

    @Override
    public void share(Context context, String title, String url, String description) {

    }

    @Override
    public void setLoginCallback(OnLoggedInListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean isLoggedIn() {
        // Checks only the in-memory token, so on a new instance this is false until login or
        // refreshToken succeeds.
        isLoggedIn = !TextUtils.isEmpty(getAccessToken());
        return isLoggedIn;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getAccessSecret() {
        return "";
    }

    @Override
    public String getAvatarURL(String userId) {
        // If setApiKey was never called, String.format writes the text null for the key.
        return String.format("https://www.googleapis.com/plus/v1/people/%1$s?fields=image&key=%2$s", userId, apiKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callback is dereferenced without a check. login refuses to start unless it is set.
        if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (handleResult(result)) {
                    callback.onLoggedIn();
                } else {
                    LOGI(TAG, "not successful or user signed out");
                    callback.onError();
                }
            } catch (Throwable e) {
                // Disconnects before rethrowing, so a failure while reading the result does not
                // leave the client connected.
                tryClientDisconnect();
                throw e;
            }
        }
        // Runs for every request code, so any forwarded Activity result disconnects a connected
        // client, including results unrelated to sign-in.
        tryClientDisconnect();
    }

    private void tryClientDisconnect() {
        try {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getNetworkName() {
        return "Google";
    }

    @Override
    public String getUsername() {
        return SharedPreference.readString("googleDisplayName", "");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Logs only when the failure carries a message. Nothing is reported to the listener.
        if (!TextUtils.isEmpty(connectionResult.getErrorMessage())) {
            LOGE("GoogleSocial", connectionResult.getErrorMessage());
        }
    }

    public String getUserId() {
        // Reads the account id saved by handleResult. It is empty before the first successful
        // sign-in and after logout removes the key.
        return SharedPreference.readString("googleUseId", "");
    }

    /**
     * Receives the outcome of interactive sign-in from onActivityResult. SocialManager implements
     * it to relay that outcome to its SocialListeners.
     */
    public interface OnLoggedInListener {
        void onLoggedIn();

        void onError();
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
