/*
 * Tests SocialManager, a singleton shared by all tests, as it signs in to and out of Facebook,
 * Twitter and Google. setUp registers a listener that records each sign-in and each failure in
 * order; tearDown removes it and clears Facebook's static token and profile. The asserts then
 * check what reaches the listener, the logged-in state, and the stored tokens and usernames.
 * Because the manager and the Facebook statics outlive each test, tearDown idles the looper so
 * profile trackers hear the reset before the next test starts.
 */
package com.elnovik.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elnovik.tasks.TaskListener;
import com.elnovik.utilities.SharedPreference;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.twitter.sdk.android.core.TwitterException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest {

    /**
     * The order is kept, because failedSignInsReachListeners compares the exact sequence of
     * networks.
     */
    private final List<SocialNetwork> loggedIn = new ArrayList<>();
    private final List<SocialNetwork> errors = new ArrayList<>();
    private final SocialManager.SocialListener listener = new SocialManager.SocialListener() {
        @Override
        public void onLoggedIn(SocialNetwork socialNetwork) {
            loggedIn.add(socialNetwork);
        }

        @Override
        public void onError(SocialNetwork socialNetwork) {
            errors.add(socialNetwork);
        }

        // Logout is checked through the manager's state rather than this callback.
        @Override
        public void onLoggedOut(SocialNetwork socialNetwork) {
        }
    };
    private SocialManager manager;
    private Activity activity;

    @Before
    public void setUp() {
        manager = SocialManager.getInstance();
        manager.addSocialListener(listener);
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        manager.removeSocialListener(listener);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // The profile trackers hear these changes now, not in a later test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every field is fixed except the expiry, which lets tests build a valid or an expired token
     * for the same user.
     */
    private static AccessToken facebookToken(Date expires) {
        return new AccessToken("fb-token", "100000000000000", "42", Collections.singleton("public_profile"),
                null, null, expires, null, null);
    }

    @Test
    public void facebookLoginStoresTokenAndReachesListeners() {
        // The profile is in place before onSuccess, so the sign-in can take the username from the
        // cached profile without waiting.
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee", null));
        AccessToken token = facebookToken(new Date(System.currentTimeMillis() + 3600_000L));
        AccessToken.setCurrentAccessToken(token);

        // Calls the manager's Facebook login callback directly with the token already made
        // current.
        manager.onSuccess(new LoginResult(token, Collections.singleton("public_profile"), Collections.<String>emptySet()));

        assertEquals("fb-token", manager.getFacebookSocial().getAccessToken());
        assertTrue(loggedIn.contains(manager.getFacebookSocial()));
        assertTrue(manager.isFacebookLoggedIn());
        assertEquals("Ann Lee", manager.getFacebookSocial().getUsername());
        // The cached profile answered at once: a later profile change is no second sign-in.
        Profile.setCurrentProfile(new Profile("42", "Ann", "B.", "Lee", "Ann B. Lee", null));
        shadowOf(Looper.getMainLooper()).idle();
        // The profile change is delivered by idling, and the listener still has only one entry for
        // Facebook.
        assertEquals(1, Collections.frequency(loggedIn, manager.getFacebookSocial()));

        // Logout is chosen by network name; afterwards the Facebook token reads as an empty
        // string.
        manager.logout(activity, "Facebook");
        assertEquals("", manager.getFacebookSocial().getAccessToken());
        assertFalse(manager.isFacebookLoggedIn());
    }

    @Test
    public void facebookNeedsTokenAndProfile() {
        AccessToken.setCurrentAccessToken(facebookToken(new Date(System.currentTimeMillis() + 3600_000L)));
        // A valid token is not enough while no current profile exists.
        assertFalse("token without profile", manager.isFacebookLoggedIn());

        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee", Uri.EMPTY));
        assertTrue(manager.isFacebookLoggedIn());

        AccessToken.setCurrentAccessToken(facebookToken(new Date(System.currentTimeMillis() - 1000L)));
        // With the profile still set, an expired token alone makes the check fail, and the
        // username then reads empty.
        assertFalse("expired token", manager.isFacebookLoggedIn());
        assertEquals("", manager.getFacebookSocial().getUsername());
    }

    @Test
    public void twitterLoginReachesListenersAndLogoutEndsSession() {
        TwitterSocial twitter = manager.getTwitterSocial();
        // The asserts follow with no idling, so the login completes synchronously here.
        twitter.login(activity);

        assertTrue(loggedIn.contains(twitter));
        assertTrue(manager.isTwitterLoggedIn());
        // The token and username are also stored under the "twitter_token" and "twitter_user"
        // preference keys.
        assertEquals(twitter.getAccessToken(), SharedPreference.readString("twitter_token", ""));
        assertEquals(twitter.getUsername(), SharedPreference.readString("twitter_user", ""));
        assertTrue(twitter.getAuthHeaderValue("7").startsWith("OAuth "));

        manager.logout(activity, "Twitter");
        assertFalse(manager.isTwitterLoggedIn());
        // After logout, Twitter gives null for the token and header, where Facebook and Google
        // give empty strings.
        assertNull(twitter.getAccessToken());
        assertNull(twitter.getAuthHeaderValue("7"));
    }

    @Test
    public void googleSignInResultReachesListenersAndLogoutClearsIt() {
        GoogleSocial google = manager.getGoogleSocial();
        google.login(activity);
        // The sign-in intent the activity would have launched is captured and fed back below as if
        // it returned.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The request code and the result are passed back by hand, as the activity would forward
        // them.
        google.onActivityResult(9091, Activity.RESULT_OK, signIn);

        assertSame(google, manager.getSocialWithNetworkName("Google"));
        assertTrue(loggedIn.contains(google));
        assertTrue(manager.isGoogleLoggedIn());
        assertEquals("Local user", google.getUsername());

        manager.logout(activity, "Google");
        assertFalse(manager.isGoogleLoggedIn());
        assertEquals("", google.getUsername());
        assertEquals("", google.getUserId());

        // Access was revoked, though the sign-in result had disconnected the client: a silent
        // sign-in finds no account.
        final List<String> refreshed = new ArrayList<>();
        // With nothing signed in after logout, the silent refresh calls onError during the call,
        // so the list is checked with no idling.
        google.refreshToken(activity, new TaskListener<String>() {
            @Override
            public void onSuccess(String token) {
                refreshed.add(token);
            }

            @Override
            public void onError() {
                refreshed.add("error");
            }
        });
        assertEquals(Collections.singletonList("error"), refreshed);
    }

    @Test
    public void failedSignInsReachListeners() {
        // Each network's failure callback is called in a fixed order, and the asserted list must
        // match that order.
        manager.onError(new FacebookException("refused"));
        manager.failure(new TwitterException("refused"));
        GoogleSocial google = manager.getGoogleSocial();
        google.login(activity);
        // A cancelled result with no data counts as a failed Google sign-in.
        google.onActivityResult(9091, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList(manager.getFacebookSocial(), manager.getTwitterSocial(), google), errors);
        assertTrue(loggedIn.isEmpty());
    }

    @Test
    public void googleTakesOnlySuccessfulResultsWithIdToken() {
        // A new instance starts signed out, so isLoggedIn reflects only the results handed to it
        // below.
        GoogleSocial google = new GoogleSocial();
        GoogleSignInAccount noToken = new GoogleSignInAccount("1", "", "Ann");
        GoogleSignInAccount withToken = new GoogleSignInAccount("1", "id-token", "Ann");

        // A null result, a non-success status and an empty id token are each rejected, and none of
        // them signs in.
        assertFalse(google.handleResult(null));
        assertFalse(google.handleResult(new GoogleSignInResult(withToken, new Status(16))));
        assertFalse(google.handleResult(new GoogleSignInResult(noToken, Status.RESULT_SUCCESS)));
        assertFalse(google.isLoggedIn());

        assertTrue(google.handleResult(new GoogleSignInResult(withToken, Status.RESULT_SUCCESS)));
        assertTrue(google.isLoggedIn());
        // The access token is taken from the account's id token, and the user id from the account
        // id "1".
        assertEquals("id-token", google.getAccessToken());
        assertEquals("1", google.getUserId());
    }
}
