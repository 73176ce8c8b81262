/*
 * Robolectric tests that drive the item screen against a fresh StubServer, whose URL each test
 * writes to the server_url preference before any screen opens. Screens are opened through open,
 * which records their controllers so tearDown can destroy them before the server stops. Rows are
 * reached through row, text and click; each scrolls the RecyclerView to an adapter position and
 * idles the main looper so the row exists before it is read or tapped. Asynchronous results are
 * waited for with await, and the comment tests log in through CommentsManager or through the
 * sign-in dialog before they vote or write.
 */
package com.elnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovik.nfa.AdsTest;
import com.elnovik.connection.HTTPSConnection;
import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.extras.TagsManager;
import com.elnovik.fragments.CommentLoginDialog;
import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.server.StubServer;
import com.elnovik.viewadapters.ItemViewAdapter;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.utilities.SharedPreference;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {

    /**
     * Replaced in every setUp, so a test never sees comments, votes or sessions left by an earlier
     * one.
     */
    private StubServer server;
    /**
     * Each screen built by open, in opening order; leftWhileLoading... relies on index 0 being its
     * only screen.
     */
    private final List<ActivityController<ItemViewActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before any screen is built, because the screen reads server_url when it loads.
        server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        // A fixed ANDROID_ID for this device; the return test posts as "device-2" so its comment
        // counts as another reader's.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // No comments cached from an earlier test's server: a row shows what this server answered.
        ReflectionHelpers.setStaticField(CommentsManager.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        // Screens are paused, stopped and destroyed before the server stops, so none of them is
        // still resumed when its server goes away.
        for (ActivityController<ItemViewActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Idles through AdsTest.idleUntil until the condition holds, then asserts it once more so a
     * condition still false after idling fails the test. Checked exceptions from the condition are
     * wrapped in IllegalStateException because the idle callback cannot throw them.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        AdsTest.idleUntil(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(condition.call());
    }

    /** The item view as a feed item opens it. */
    private ItemViewActivity open(long relatedId) {
        // setup() runs create, start and resume, so the returned screen has already laid out its
        // list.
        ActivityController<ItemViewActivity> controller = Robolectric.buildActivity(ItemViewActivity.class,
                ItemViewActivity.newIntent(RuntimeEnvironment.getApplication(), relatedId, true)).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static RecyclerView list(ItemViewActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** The row at an adapter position, scrolled into view. */
    private static View row(ItemViewActivity activity, int position) {
        // scrollToPosition only requests a scroll; idling the main looper lets the layout pass
        // run, and until then findViewByPosition can return null. A position with no row still
        // gives null.
        list(activity).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity).getLayoutManager().findViewByPosition(position);
    }

    private static String text(ItemViewActivity activity, int position, int id) {
        View row = row(activity, position);
        // Gives null instead of throwing when the row is missing, so an await condition built on
        // it keeps polling.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks Google in the sign-in dialog, hands its account back to the screen and confirms. */
    static void signInWithGoogle(Activity activity, DialogFragment login) {
        // Choosing Google starts the sign-in activity for a result; the same intent is handed back
        // as the result data with RESULT_OK, and the positive button must be enabled by then
        // before it is clicked.
        login.getDialog().findViewById(R.id.radio_google).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        View ok = ((AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok.isEnabled());
        ok.performClick();
    }

    /**
     * Unlike text, this throws if the row is missing; idling afterwards lets the tap's posted work
     * run before the next assertion.
     */
    private static void click(ItemViewActivity activity, int position, int id) {
        row(activity, position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts on whichever dialog was shown last, so it must follow the step that opened the dialog
     * it answers.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String snackbar(Activity activity) {
        // Null while no snackbar is on screen, which the comment tests assert before any failure.
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void opensStoredItemAtOnceFetchesOthersAndFallsBackToTheWeb() throws Exception {
        Clusters stored = new Clusters();
        stored.clusterID = 1;
        RelatedItems item = new RelatedItems();
        item.itemID = 101;
        item.title = "Stored treaty title";
        stored.items.add(item);
        // Cluster 1 with item 101 is in the local database before the screen opens, so its title
        // is asserted at once without await.
        RelatedItemDBAdapter.getInstance(RuntimeEnvironment.getApplication()).storeCluster(stored);
        ItemViewActivity local = open(101);
        assertEquals("Stored treaty title", text(local, 0, R.id.textViewArticleTitle));

        // Item 201 is not stored and has to come from the server, so the title is awaited and the
        // progress view must be GONE once it is shown.
        ItemViewActivity fetched = open(201);
        await(() -> "Probe sends first images of the comet".equals(text(fetched, 0, R.id.textViewArticleTitle)));
        assertEquals(View.GONE, fetched.findViewById(R.id.progress).getVisibility());

        // The server has no item 999: the screen finishes and starts a view of the item's web
        // page, with the id in its path.
        ItemViewActivity missing = open(999);
        await(missing::isFinishing);
        assertEquals("https://elnovik.example/item/999", shadowOf(missing).getNextStartedActivity().getDataString());
    }

    @Test
    public void headerShowsPreviewTopicReadLaterTagsAndFontSteps() throws Exception {
        // Tags are fetched and awaited first, so the header row has its tag chips when it binds.
        TagsManager.getInstance(RuntimeEnvironment.getApplication()).fetchTags();
        await(TagsManager::canShowTags);
        ItemViewActivity activity = open(101);
        // The description only comes with the server's copy of the item, so it is awaited before
        // the header is read.
        await(() -> "The two countries agreed to share the river's water for thirty years."
                .equals(text(activity, 0, R.id.textViewArticleDesc)));
        assertEquals("River treaty", text(activity, 0, R.id.unique_topic));
        click(activity, 0, R.id.unique_topic);
        // Tapping the topic name stores that topic with type 0.
        assertEquals(0, TopicDBAdapter.getInstance(activity).getTopicsByName("River treaty").type);
        click(activity, 0, R.id.imageViewReadLaterIcon);
        assertTrue(RelatedItemDBAdapter.getInstance(activity).getRelatedItemsWithServerId(101).isReadLater());

        // The story's count sums its items' votes (2 on 101, 1 on 102); a second tap adds nothing.
        assertEquals("important 3", text(activity, 0, R.id.tag1));
        // Two taps on the same tag move the count from 3 to 4, not 5, and leave the tag selected.
        click(activity, 0, R.id.tag1);
        click(activity, 0, R.id.tag1);
        assertEquals("important 4", text(activity, 0, R.id.tag1));
        assertTrue(row(activity, 0).findViewById(R.id.tag1).isSelected());
        HTTPSConnection connection = new HTTPSConnection(activity);
        // The vote reaches the server on item 101 alone, 2 becoming 3, while the header shows the
        // story's sum of 4. It is awaited because the vote is sent asynchronously.
        await(() -> JsonParser.parseString(connection.getData("tags/en/items")).getAsJsonObject()
                .getAsJsonObject("items").getAsJsonObject("101").get("important").getAsInt() == 3);

        // Four plus taps from 0 store 3, so the item font step stops at 3. Seven minus taps from 3
        // would reach -4 but store -3, the lower stop.
        shadowOf(activity).clickMenuItem(R.id.actionFontSize);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (int i = 0; i < 4; i++) {
            popup.getContentView().findViewById(R.id.imgFontPlus).performClick();
        }
        // Idling lets the list rebind at the new step before the title size is measured; at step 3
        // it is 25.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SharedPreference.readInteger("font_size_item", 0));
        assertEquals(25f, ((TextView) row(activity, 0).findViewById(R.id.textViewArticleTitle)).getTextSize(), 0.01);
        for (int i = 0; i < 7; i++) {
            popup.getContentView().findViewById(R.id.imgFontMinus).performClick();
        }
        assertEquals(-3, SharedPreference.readInteger("font_size_item", 0));
    }

    @Test
    public void commentsVoteReplyDeleteAndBlock() throws Exception {
        // Terms already accepted, so writing and voting do not open the terms dialog first.
        SharedPreference.writeBoolean("comments_tos", true);
        CommentsManager manager = CommentsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.login("Twitter", "tw-reader", "");
        await(CommentsManager::isLoggedIn);
        ItemViewActivity activity = open(101);
        // Row 0 is the header, row 2 the comment count, and rows 3 and 4 the two comments on item
        // 101.
        await(() -> "2 comments".equals(text(activity, 2, R.id.comments_count))
                && "The second source tells it better.".equals(text(activity, 3, R.id.comment)));
        // Its author has a reader badge, so the avatar opens the author's profile.
        click(activity, 3, R.id.avatar);
        assertEquals(UserProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Signed in, so the upvote goes straight to the server and the count shows 1 once it
        // answers.
        click(activity, 3, R.id.upvote);
        await(() -> "1".equals(text(activity, 3, R.id.action_vote_count)));

        // A reply to the second comment goes right after it, and the list scrolls to it.
        click(activity, 4, R.id.reply);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("Well said");
        // Scrolling back to the top first means row 5 has a view only if the list scrolled to the
        // reply by itself.
        row(activity, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Six rows: the five from before plus the reply.
        await(() -> list(activity).getAdapter().getItemCount() == 6);
        View reply = list(activity).getLayoutManager().findViewByPosition(5);
        assertEquals("Well said", ((TextView) reply.findViewById(R.id.comment)).getText().toString());

        // Deleting the own reply and reporting another's comment both ask first.
        click(activity, 5, R.id.extra_action);
        // The own reply's extra action only asks; all six rows are still there until the dialog is
        // confirmed.
        assertEquals(5, list(activity).getAdapter().getItemCount() - 1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the reply row at once, and the server then lists two comments again.
        assertEquals(5, list(activity).getAdapter().getItemCount());
        await(() -> manager.fetchClusterComments(101).comments.size() == 2);

        // On another reader's comment the negative button removes that author's row, 5 rows
        // becoming 4, and the remaining comment moves up to position 3.
        click(activity, 3, R.id.extra_action);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals("Agreed, it has the numbers.", text(activity, 3, R.id.comment));
        // The blocked author's comment has no row to scroll to.
        ItemViewAdapter adapter = (ItemViewAdapter) list(activity).getAdapter();
        // positionOfComment gives -1 for a comment id that has no row.
        assertEquals(-1, adapter.positionOfComment(1));
        assertEquals(3, adapter.positionOfComment(2));
    }

    @Test
    public void leftWhileLoadingTheScreenShowsTheItemOnReturnAndPollsTheCommentsAgain() throws Exception {
        // The item's load does not run before the screen is left.
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask runnable is kept in held instead of running, so the item's load cannot
        // finish before the screen stops.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ItemViewActivity activity = open(101);
        ActivityController<ItemViewActivity> controller = controllers.get(0);
        controller.pause().stop();
        // The executor is restored, then the held loads run on the real pool while the screen is
        // stopped, and only then does it restart.
        ShadowPausedAsyncTask.reset();
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        controller.restart().resume();
        await(() -> "The second source tells it better.".equals(text(activity, 3, R.id.comment)));

        // A comment written elsewhere while the screen was left is listed on return.
        controller.pause().stop();
        HTTPSConnection connection = new HTTPSConnection(activity);
        // The login answer is JSON whose session string authorizes the post below.
        String session = JsonParser.parseString(connection.postData("comments/en/login",
                "{\"network\":\"Twitter\",\"token\":\"tw-other\",\"deviceId\":\"device-2\",\"tos\":true}"))
                .getAsJsonObject().get("session").getAsString();
        connection.postData("comments/en/post", "{\"session\":\"" + session + "\",\"item\":101,\"body\":\"Written elsewhere\"}");
        controller.restart().resume();
        // Six rows, one more than the five shown before leaving, so the comments were polled again
        // on resume.
        await(() -> list(activity).getAdapter().getItemCount() == 6);
    }

    @Test
    public void writtenCommentIsListedAndCountedEmptyTextIsNotSentAndAFailedOneTells() throws Exception {
        // Same signed-in, terms-accepted start as the voting test.
        SharedPreference.writeBoolean("comments_tos", true);
        CommentsManager manager = CommentsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.login("Twitter", "tw-reader", "");
        await(CommentsManager::isLoggedIn);
        ItemViewActivity activity = open(101);
        await(() -> "The second source tells it better.".equals(text(activity, 3, R.id.comment)));
        EditText field = (EditText) activity.findViewById(R.id.comment_text);
        View send = activity.findViewById(R.id.send_comment);
        // Blank text is not sent, from the field or the reply dialog: a refusal would show by the
        // time the comment below is listed.
        field.setText("  ");
        send.performClick();
        click(activity, 3, R.id.reply);
        press(DialogInterface.BUTTON_POSITIVE);

        // The new comment ends the list, which scrolls to it, and the field empties.
        field.setText("Thirty years is a long time.");
        // Back to the top, so a view at row 5 later shows that the list scrolled to the new
        // comment itself.
        row(activity, 0);
        send.performClick();
        await(() -> list(activity).getAdapter().getItemCount() == 6);
        View posted = list(activity).getLayoutManager().findViewByPosition(5);
        assertEquals("Thirty years is a long time.", ((TextView) posted.findViewById(R.id.comment)).getText().toString());
        assertEquals("", field.getText().toString());
        assertNull(snackbar(activity));
        // The count row and the server both show 3, up from 2.
        assertEquals("3 comments", text(activity, 2, R.id.comments_count));
        assertEquals(3, manager.fetchClusterComments(101).comments.size());

        // With the server stopped, the next send fails and the unknown_error snackbar appears.
        server.stop();
        field.setText("Lost on the way");
        send.performClick();
        await(() -> activity.getString(R.string.unknown_error).equals(snackbar(activity)));
    }

    @Test
    public void signInFromAVoteCompletesGoogleThenAsksForTermsOrTellsBadCredentials() throws Exception {
        // CommentsManager was reset in setUp, so nobody is signed in and the upvote opens the
        // sign-in dialog.
        ItemViewActivity activity = open(101);
        await(() -> "The second source tells it better.".equals(text(activity, 3, R.id.comment)));
        click(activity, 3, R.id.upvote);
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CommentLoginDialog.TAG);
        // Google's sign-in answers this screen, which hands the account on.
        signInWithGoogle(activity, login);
        // comments_tos is not set in this test, so a completed sign-in asks for the terms in the
        // "tos" fragment.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("tos") != null);
        // Signed out again, so the second upvote opens the sign-in dialog once more.
        SocialManager.getInstance().logout(activity, "Google");

        // A nickname someone else has is refused; the snackbar offers to sign in again.
        click(activity, 3, R.id.upvote);
        login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CommentLoginDialog.TAG);
        // The anonymous choice with a nickname already taken on the server is refused; the
        // snackbar shows error_bad_credentials and the dialog closes.
        login.getDialog().findViewById(R.id.radio_anonymous).performClick();
        ((EditText) login.getDialog().findViewById(R.id.change_nickname)).setText("skyreader");
        ((AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> activity.getString(R.string.error_bad_credentials).equals(snackbar(activity))
                && activity.getSupportFragmentManager().findFragmentByTag(CommentLoginDialog.TAG) == null);
        // The snackbar action reopens the sign-in dialog.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CommentLoginDialog.TAG));
    }
}
