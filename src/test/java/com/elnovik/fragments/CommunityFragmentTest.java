/*
 * Hosts CommunityFragment over a MainActivity opened by Start.launch and checks the soapbox feed
 * against what SoapboxManager fetches from the stub server. The tests cover votes and poll
 * answers, report, delete and block through the bottom sheet, and composing with its sign-in gates
 * and saved-state restore. setUp points the app at a fresh stub, sets a device id and clears
 * SoapboxManager's sInstance, so a manager from an earlier test is not reused. host fills the
 * activity, fragment and list fields that entry, row and refresh read, so it runs first. tearDown
 * closes every launched activity through Start.close.
 */
package com.elnovik.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovik.nfa.AdsTest;
import com.elnovik.ComposeSoapboxEntryActivity;
import com.elnovik.LoginActivity;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.Start;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.server.StubServer;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SoapboxManager;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPostModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The community tab, hosted in MainActivity as the app does. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

    private StubServer server;
    private MainActivity activity;
    private CommunityFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        SharedPreference.writeBoolean("comments_tos", true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ReflectionHelpers.setStaticField(SoapboxManager.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        Start.close();
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        AdsTest.idleUntil(condition);
        assertTrue(condition.getAsBoolean());
    }

    private static void signIn(String network, String token) throws Exception {
        CommentsManager.getInstance(RuntimeEnvironment.getApplication()).login(network, token, "");
        String name = network.equals("AndroidDevice") ? "Anonymous" : network;
        // The AndroidDevice network reports its name as "Anonymous". Waiting on the name as well
        // as the login makes a switch from one network to another complete before the test goes
        // on.
        await(() -> CommentsManager.isLoggedIn() && name.equals(CommentsManager.getNetworkName()));
    }

    /** The feed as the service now gives it to the user. */
    private static List<SoapboxEntry> served() {
        try {
            return SoapboxManager.getInstance(RuntimeEnvironment.getApplication()).fetchEntries();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void host() throws Exception {
        activity = Start.launch();
        fragment = new CommunityFragment();
        // The fragment is added over the main screen's content and then marked user-visible. The
        // wait ends once the recycler view is shown, which holds only after its feed has loaded.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        await(() -> list.getVisibility() == View.VISIBLE);
    }

    private SoapboxEntry entry(int position) {
        // Reads the adapter's private mModels through reflection; each model at a position is a
        // SoapboxPostModel wrapping its entry.
        return ((SoapboxPostModel) ReflectionHelpers.<List<?>>getField(list.getAdapter(), "mModels").get(position)).getEntry();
    }

    private View row(int position) {
        // A RecyclerView binds view holders only after measure and layout. A 480x4000 frame is
        // tall enough for all five rows, so the lookup finds a holder for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void refresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_view);
        // Calls the swipe layout's private listener directly, as a pull would. The adapter must
        // empty at once, and the wait then lasts until the reloaded list is shown.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(0, list.getAdapter().getItemCount());
        await(() -> list.getVisibility() == View.VISIBLE);
    }

    private String snackbar() {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is showing.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void feedLoadsAndVotesReachTheServerOncePerPoll() throws Exception {
        signIn("Twitter", "tw-seed");
        host();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Lena Park", entry(0).displayName);

        // Up-votes Lena's post and answers the poll in row 2 with option 1. A second answer,
        // option 2, is refused with error_cannot_vote_twice once the looper idles.
        row(0).findViewById(R.id.soapbox_up_vote).performClick();
        ViewGroup options = (ViewGroup) row(2).findViewById(R.id.soapbox_poll_options);
        options.getChildAt(1).performClick();
        assertTrue(options.getChildAt(1).isActivated());
        options.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_cannot_vote_twice), snackbar());
        // One's own post takes no vote.
        row(4).findViewById(R.id.soapbox_up_vote).performClick();
        assertEquals(0, entry(4).vote);

        // Waits until the server holds the poll answer and 2 up-votes. Reloading then gives vote
        // 1, upVotes 2, answer "Sports", option counts [2, 1, 1], and an unchanged 5 on one's own
        // post.
        await(() -> served().get(2).pollVote != null && served().get(0).upVotes == 2);
        refresh();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(1, entry(0).vote);
        assertEquals(2, entry(0).upVotes);
        assertEquals("Sports", entry(2).pollVote);
        assertEquals(Arrays.asList(2, 1, 1), entry(2).optionVotes);
        assertEquals(5, entry(4).upVotes);
    }

    @Test
    public void reportedDeletedAndBlockedEntriesLeaveTheFeedAndStayOut() throws Exception {
        signIn("Twitter", "tw-seed");
        host();
        // Report Lena's post, delete one's own last post, block the author of two posts.
        for (int[] action : new int[][]{{0, R.id.soapbox_action_report}, {3, R.id.soapbox_action_delete}, {0, R.id.soapbox_action_block}}) {
            // Each action opens the more menu, idles so the bottom sheet is added, taps the action
            // and idles again. Positions shift between steps: 5 rows, report 0 leaves 4, delete at
            // 3 leaves 3, block at 0 removes that author's two posts, and only id 3 is left.
            row(action[0]).findViewById(R.id.soapbox_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            SoapboxBottomSheetFragment sheet = (SoapboxBottomSheetFragment) fragment.getChildFragmentManager()
                    .findFragmentByTag(SoapboxBottomSheetFragment.TAG);
            sheet.getView().findViewById(action[1]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(3, entry(0).getId());

        // The server still serves 4 entries, the first flagged as reported. After a reload the
        // feed still shows only id 3, so the hidden entries stay out.
        await(() -> served().size() == 4 && served().get(0).reported);
        refresh();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(3, entry(0).getId());
    }

    @Test
    public void composeNeedsSignInAndTheNewPostGoesOnTop() throws Exception {
        host();
        ShadowActivity shadow = shadowOf(activity);
        View fab = activity.findViewById(R.id.fab);
        fab.performClick();
        // Not signed in, the button asks for login with action type 2.
        assertEquals(2, shadow.getNextStartedActivityForResult().intent.getIntExtra("login_activity_action_type", 0));
        // A nickname is not enough to post until it is linked to a network.
        signIn("AndroidDevice", "nightowl");
        // Signed in only by nickname, it opens LoginActivity with action type 1 instead of the
        // composer.
        fab.performClick();
        Intent login = shadow.getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("login_activity_action_type", 0));

        signIn("Twitter", "tw-new");
        fab.performClick();
        Intent compose = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ComposeSoapboxEntryActivity.class.getName(), compose.getComponent().getClassName());
        // With a network login the composer opens. It is run directly, and its result is fed back
        // to the main screen as the reply to the started activity, so the new post arrives at the
        // top as item 6.
        ComposeSoapboxEntryActivity composer = Robolectric.buildActivity(ComposeSoapboxEntryActivity.class, compose).setup().get();
        ((EditText) composer.findViewById(R.id.compose_text)).setText("Trains run late again");
        composer.findViewById(R.id.compose_send).performClick();
        await(composer::isFinishing);
        shadow.receiveResult(compose, Activity.RESULT_OK, shadowOf(composer).getResultIntent());
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Trains run late again", entry(0).text);

        // Turned within ten minutes, the feed comes back from the saved state with the new post.
        Fragment.SavedState state = activity.getSupportFragmentManager().saveFragmentInstanceState(fragment);
        // A new fragment given the saved state shows 6 items without any wait, so the feed is
        // restored from state rather than fetched.
        fragment = new CommunityFragment();
        fragment.setInitialSavedState(state);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Trains run late again", entry(0).text);
    }
}
