/*
 * Robolectric tests of the comment sign-in screens, run against a StubServer started for each
 * test. setUp points the server_url preference at that server, fixes the device id and signs out
 * of Twitter. tearDown destroys every activity opened through open, stops the server and clears
 * the Facebook token and profile. Each test drives real views through clicks and text, then waits
 * with await for asynchronous results before asserting on CommentsManager's static state.
 */
package com.elnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovik.nfa.AdsTest;
import com.elnovik.fragments.CommentLoginDialog;
import com.elnovik.server.StubServer;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.utilities.SharedPreference;
import com.bumptech.glide.request.GenericRequest;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CommentsScreensTest {

    private StubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final CommentsManager manager = CommentsManager.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        // A fixed device id; the anonymous login in linkFlow passes the same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Starts each test signed out of Twitter.
        SocialManager.getInstance().logout(RuntimeEnvironment.getApplication(), "Twitter");
    }

    @After
    public void tearDown() {
        // Every activity opened through open is taken down here, so none outlives its test.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // The Facebook SDK holds its current token and profile statically, so they are cleared, or
        // the ban test's values would carry into later tests.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * setup() drives the activity to resumed. The action extra chooses the login screen's mode;
     * callers that don't use it pass 0.
     */
    private <T extends Activity> T open(Class<T> type, int action) {
        ActivityController<T> controller = Robolectric.buildActivity(type,
                new Intent(RuntimeEnvironment.getApplication(), type).putExtra("login_activity_action_type", action)).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Idles until the condition holds or AdsTest.idleUntil stops, then asserts, so a wait that
     * never succeeds fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        AdsTest.idleUntil(condition);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Null while no fragment with that tag is attached.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View positive(DialogFragment fragment) {
        return ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Null when no snackbar is on screen, which lets tests wait for one to appear.
     */
    private static String snackbar(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void signInNeedsTermsThenClosesOrOffersIdentitiesAndNamesTheAnonymousOne() throws Exception {
        final LoginActivity first = open(LoginActivity.class, LoginActivity.ACTION_SIGNUP);
        // Pressing before ticking the terms box must not sign in; the snackbar asks for agreement
        // instead.
        first.findViewById(R.id.twitter_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SocialManager.getInstance().isTwitterLoggedIn());
        assertEquals(first.getString(R.string.please_agree_tos), snackbar(first));

        first.findViewById(R.id.checkbox).performClick();
        first.findViewById(R.id.twitter_container).performClick();
        // With the terms ticked, the sign-in completes and the activity closes itself.
        await(() -> first.isFinishing());
        assertTrue(CommentsManager.isLoggedIn());
        assertEquals("Twitter", CommentsManager.getNetworkName());

        // The device's unnamed identity from a silent sign-in is offered beside the network one.
        manager.loginSilently(null);
        await(CommentsManager::isLoggedInSilently);
        final LoginActivity second = open(LoginActivity.class, LoginActivity.ACTION_SIGNUP);
        // The terms row is hidden on this second opening, and the network press leads to the
        // identity choice.
        assertEquals(View.GONE, second.findViewById(R.id.tos_container).getVisibility());
        second.findViewById(R.id.twitter_container).performClick();
        await(() -> dialog(second, "choose_identity") != null);
        ViewGroup rows = (ViewGroup) dialog(second, "choose_identity").getDialog().findViewById(R.id.container);
        // Two identities are offered: the network one first, and the anonymous one at index 1,
        // labelled with the nickname prompt.
        assertEquals(2, rows.getChildCount());
        View anonymous = rows.getChildAt(1);
        assertEquals(second.getString(R.string.choose_nickname), ((TextView) anonymous.findViewById(R.id.text_identity)).getText().toString());

        anonymous.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The nickname prompt is a child of the identity dialog, so it is found in that dialog's
        // own fragment manager.
        DialogFragment nickname = (DialogFragment) dialog(second, "choose_identity").getChildFragmentManager().findFragmentByTag("change_dis");
        ((EditText) nickname.getDialog().findViewById(R.id.change_nickname)).setText("reader7");
        positive(nickname).performClick();
        await(() -> second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // Confirming the nickname both names the anonymous identity and links it to the social
        // one.
        await(CommentsManager::isAnonymousLinkedToSocial);
        assertTrue(CommentsManager.isLoggedInAnonymously());
        assertEquals("reader7", CommentsManager.getCurrentDisplayName());
    }

    @Test
    public void linkFlowLinksTheNicknameAndOpensTheComposer() throws Exception {
        // With the terms accepted beforehand and an anonymous login under the same device id as
        // setUp, there is an unlinked nickname to link.
        SharedPreference.writeBoolean("comments_tos", true);
        manager.login("AndroidDevice", "nightowl", "device-1");
        await(CommentsManager::isLoggedInAnonymously);
        assertFalse(CommentsManager.isAnonymousLinkedToSocial());

        final LoginActivity activity = open(LoginActivity.class, LoginActivity.ACTION_LINK);
        // In link mode the title names the nickname being linked.
        assertEquals(activity.getString(R.string.account_link_title, "nightowl"),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.twitter_container).performClick();
        await(() -> activity.isFinishing());
        // On success the link screen hands over to the composer, and the nickname stays the
        // display name.
        assertEquals(ComposeSoapboxEntryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CommentsManager.isAnonymousLinkedToSocial());
        assertEquals("nightowl", CommentsManager.getCurrentDisplayName());
    }

    @Test
    public void commentLoginDialogEnablesOkForSignedInNetworkOrNicknameAndSignsIn() throws Exception {
        // A bare host activity for the dialog; the action extra 0 plays no part here.
        AppCompatActivity activity = open(AppCompatActivity.class, 0);
        final DialogFragment fragment = new CommentLoginDialog();
        fragment.show(activity.getSupportFragmentManager(), CommentLoginDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = fragment.getDialog();
        // OK starts disabled until a choice is valid.
        assertFalse(positive(fragment).isEnabled());
        dialog.findViewById(R.id.radio_twitter).performClick();
        assertTrue("signed in to Twitter", positive(fragment).isEnabled());

        dialog.findViewById(R.id.radio_anonymous).performClick();
        EditText nickname = (EditText) dialog.findViewById(R.id.change_nickname);
        assertEquals(View.VISIBLE, nickname.getVisibility());
        // "ab" keeps OK disabled and "abc" enables it, a boundary between two and three
        // characters.
        nickname.setText("ab");
        assertFalse(positive(fragment).isEnabled());
        nickname.setText("abc");
        assertTrue(positive(fragment).isEnabled());

        // Without the terms the service refuses, and the dialog closes on the error.
        positive(fragment).performClick();
        await(() -> fragment.getDialog() == null);
        assertFalse(CommentsManager.isLoggedIn());

        SharedPreference.writeBoolean("comments_tos", true);
        // Opened directly in the anonymous state, the nickname field shows at once and OK waits
        // for a valid name.
        final DialogFragment again = CommentLoginDialog.newInstance(CommentLoginDialog.STATE_ANONYMOUS);
        again.show(activity.getSupportFragmentManager(), CommentLoginDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = (EditText) again.getDialog().findViewById(R.id.change_nickname);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertFalse(positive(again).isEnabled());
        name.setText("abc");
        assertTrue(positive(again).isEnabled());
        positive(again).performClick();
        await(() -> again.getDialog() == null);
        await(CommentsManager::isLoggedInAnonymously);
        assertEquals("abc", CommentsManager.getCurrentDisplayName());
    }

    @Test
    public void loginFragmentShowsBanAndFrequentLoginErrors() throws Exception {
        final CreateUserProfileActivity activity = open(CreateUserProfileActivity.class, 0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Four pages while signed out; after sign-in, a new screen has three.
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3, the last page, holds the sign-in buttons used below.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        Profile.setCurrentProfile(new Profile("42", "Dana", null, "Ruiz", "Dana Ruiz", null));
        // The token expires 3600_000 ms, one hour, after now, and its value matches the stored
        // facebookAccessToken.
        AccessToken.setCurrentAccessToken(new AccessToken("banned-token", "100000000000000", "42",
                Collections.singleton("public_profile"), null, null, new Date(System.currentTimeMillis() + 3600_000L), null, null));
        SharedPreference.writeString("facebookAccessToken", "banned-token");
        SharedPreference.writeBoolean("comments_tos", true);
        activity.findViewById(R.id.login_facebook_container).performClick();
        await(() -> snackbar(activity) != null);
        // The ban message carries a day count, matched by \d+ rather than a fixed number.
        assertTrue(snackbar(activity), snackbar(activity).matches("You are banned from commenting for \\d+ days"));
        assertFalse(CommentsManager.isLoggedIn());

        // Five presses in a row end with the frequent-login toast, while the user still ends up
        // signed in.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.login_twitter_container).performClick();
        }
        await(() -> activity.getString(R.string.frequent_login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CommentsManager.isLoggedIn());
        // The avatar is the first signed-in network's: Facebook's, by its account id.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("https://graph.facebook.com/42/picture?width=128&height=128", model.get(activity.findViewById(R.id.avatar).getTag()));

        CreateUserProfileActivity signedIn = open(CreateUserProfileActivity.class, 0);
        assertEquals(3, ((ViewPager) signedIn.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
