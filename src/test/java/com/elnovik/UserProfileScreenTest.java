/*
 * Drives UserProfileActivity under Robolectric against a StubServer whose URL is written into
 * SharedPreference before each test. The tests check the tab labels, badge counts, tagline
 * editing, a load cut short by pausing, and a failed load's retry. Screens open through open,
 * which keeps the controller in the field that tearDown destroys. Waits go through await, which
 * lets the looper run until a condition holds and then asserts it. Sign-in goes through login,
 * which waits for isLoggedIn before the own-profile intent is built.
 */
package com.elnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovik.nfa.AdsTest;
import com.elnovik.grow.userprofile.BadgesPage;
import com.elnovik.grow.userprofile.PostsPage;
import com.elnovik.server.StubServer;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserProfileScreenTest {

    /**
     * The Robolectric application, used to build profile intents, reach CommentsManager and look
     * up nothing else.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<UserProfileActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        // Written before any screen opens, so a screen that reads server_url at load time sees
        // this stub's URL.
        SharedPreference.writeString("server_url", server.getUrl());
        SharedPreference.writeBoolean("comments_tos", true);
    }

    @After
    public void tearDown() {
        // Only the last screen opened is destroyed here; earlier ones are destroyed inside the
        // test. A test that never calls open would fail here on a null controller.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Asserting after the wait makes a wait that gives up fail the test, instead of silently going
     * on with a false condition.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        AdsTest.idleUntil(condition);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The third login argument is left empty; the wait ends only once CommentsManager reports a
     * login.
     */
    private void login(String network, String token) throws Exception {
        CommentsManager.getInstance(app).login(network, token, "");
        await(CommentsManager::isLoggedIn);
    }

    /**
     * Each call overwrites controller, so a test that opens a second screen destroys the first one
     * itself beforehand, as the first test does.
     */
    private UserProfileActivity open(Intent intent) {
        controller = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * A tab's text carries the loaded count and the title on two lines, e.g. "70\nReputation", or
     * the bare title when no count came.
     */
    private static String tab(UserProfileActivity activity, int i) {
        return String.valueOf(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(i).getText());
    }

    /** The list of the page of this class, or null before its view exists. */
    private static ViewGroup list(UserProfileActivity activity, Class<?> page) {
        // Returns the first matching fragment that has a view. A page not yet created, or
        // recreated but not laid out, gives null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return (ViewGroup) fragment.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    private static int badges(UserProfileActivity activity) {
        ViewGroup list = list(activity, BadgesPage.class);
        // -1 stands for "list not built yet", so await(badges == 2) keeps polling instead of
        // failing on a null list.
        return list == null ? -1 : list.getChildCount();
    }

    private static TextView tagline(UserProfileActivity activity) {
        return (TextView) activity.findViewById(R.id.text_user_tagline);
    }

    @Test
    public void profileAndPostsLabelTheTabsAndDustyBadgesCountOnlyForOneself() throws Exception {
        // Another reader's profile, opened from a comment: the dusty badge and the superfan badge
        // of an unknown subsystem are not counted.
        UserProfileActivity other = open(CommonUtilities.generateUserProfileIntent(app,
                CommentsManager.getInstance(app).fetchClusterComments(101).getComment(2)));
        // Two badge rows for another user: the third kind counted for oneself is not shown here.
        await(() -> badges(other) == 2);
        assertEquals("70\nReputation", tab(other, 0));
        assertEquals("2\nBadges", tab(other, 1));
        assertEquals("2\nPosts", tab(other, 2));
        assertEquals("Reads the second source first", tagline(other).getText().toString());
        // Tapping the first post starts an activity for that post, carrying its id 3 as the itemID
        // extra.
        list(other, PostsPage.class).getChildAt(0).performClick();
        assertEquals(3L, shadowOf(other).getNextStartedActivity().getLongExtra("itemID", 0));
        // Turned, the screen keeps the posts with the profile.
        controller.recreate();
        UserProfileActivity turned = controller.get();
        // After recreate, the posts page may not have a view at first, so the null check guards
        // the count. Two rows means the posts survived the recreation.
        await(() -> list(turned, PostsPage.class) != null && list(turned, PostsPage.class).getChildCount() == 2);
        assertEquals("2\nPosts", tab(turned, 2));
        // Destroyed here because the next open overwrites controller.
        controller.pause().stop().destroy();

        login("Twitter", "tw-seed");
        UserProfileActivity own = open(CommonUtilities.generateUserProfileIntent(app));
        // On one's own profile three badges show, and the social badge is visible.
        await(() -> badges(own) == 3);
        assertEquals("3\nBadges", tab(own, 1));
        assertEquals(View.VISIBLE, own.findViewById(R.id.social_badge).getVisibility());
        controller.pause().stop().destroy();

        // With comments switched off (and so the community), no superfan badge shows.
        SharedPreference.writeBoolean("comments_enabled", false);
        // Same own profile with comments_enabled false: the count drops from 3 to 1.
        UserProfileActivity off = open(CommonUtilities.generateUserProfileIntent(app));
        await(() -> badges(off) == 1);
        assertEquals("1\nBadges", tab(off, 1));
    }

    @Test
    public void ownEmptyTaglineShowsTheHintSavingShowsItAndClearingTheHintAgain() throws Exception {
        // The new-reader account starts with no reputation and no posts, so every tab count reads
        // 0.
        login("Twitter", "new-reader");
        final UserProfileActivity activity = open(CommonUtilities.generateUserProfileIntent(app));
        await(() -> tab(activity, 0).startsWith("0"));
        assertEquals("0\nPosts", tab(activity, 2));
        assertEquals("", tagline(activity).getText().toString());
        assertEquals(activity.getString(R.string.tagline_hint), tagline(activity).getHint().toString());

        // Leading and trailing spaces are trimmed: "  Morning reader " is shown as "Morning
        // reader". An empty save brings back the empty text with its hint.
        saveTagline(activity, "  Morning reader ");
        await(() -> tagline(activity).getText().toString().equals("Morning reader"));
        // Cleared, it shows the hint again.
        saveTagline(activity, "");
        await(() -> tagline(activity).getText().toString().isEmpty());
    }

    private static void saveTagline(UserProfileActivity activity, String text) {
        // The tap shows EditTaglineDialog as a dialog fragment. Idling the main looper runs that
        // transaction so the lookup below finds it. The helper does not wait for the save; callers
        // await the result.
        tagline(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EditTaglineDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_tagline)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aLoadCutShortByLeavingRunsAgainOnReturn() throws Exception {
        login("Twitter", "tw-seed");
        // The load does not run before the screen is left.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        // The executor set just above swallows every task, so the load started when the screen
        // opens never runs.
        UserProfileActivity activity = open(CommonUtilities.generateUserProfileIntent(app));
        // Pausing before reset means the screen is left while its load is still pending. After
        // reset, resume must start the load again for the 70 reputation to appear.
        controller.pause();
        ShadowPausedAsyncTask.reset();
        controller.resume();
        await(() -> tab(activity, 0).startsWith("70"));
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        login("Twitter", "tw-seed");
        // The server is stopped before the screen opens, so the first load fails and shows a
        // snackbar with a retry action.
        server.stop();
        UserProfileActivity activity = open(CommonUtilities.generateUserProfileIntent(app));
        await(() -> activity.findViewById(android.support.design.R.id.snackbar_action) != null);
        assertEquals(activity.getString(R.string.unknown_error), ((TextView) activity.findViewById(
                android.support.design.R.id.snackbar_text)).getText().toString());
        // The tab keeps its plain title.
        assertEquals("Reputation", tab(activity, 0));

        // A fresh stub gets a new URL, which is written before Retry is tapped so the second load
        // reaches it. tearDown stops this server; the first one is already stopped.
        server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        await(() -> tab(activity, 0).startsWith("70"));
    }
}
