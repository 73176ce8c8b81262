/*
 * Robolectric tests of the main screen as the launcher opens it, with a fresh StubServer per test
 * whose URL goes to the server_url preference. Each test starts the screen through Start.launch
 * and reads its feed and labels through Start.feed and Start.texts; tearDown calls Start.close
 * before the server stops. The tests cover the bottom tabs, the perspective buttons, the drawer,
 * the font popup, search, the language picker with its effect on later starts and the widget, and
 * the dialogs shown once at launch. The Google sign-in reuses ItemViewTest.signInWithGoogle, so
 * both screens answer the sign-in dialog the same way.
 */
package com.elnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.fragments.CommunityFragment;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Clusters;
import com.elnovik.model.SearchArticleModel;
import com.elnovik.nfa.AdsTest;
import com.elnovik.server.InviteApi;
import com.elnovik.server.StubServer;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SoapboxManager;
import com.elnovik.social.SocialManager;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.widget.WidgetProvider;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The main screen, as the launcher opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced in every setUp; the screen reads its URL from the preference at launch.
     */
    private StubServer server;
    /**
     * Set by each Start.launch; tests that relaunch overwrite it, so the helpers below always read
     * the latest screen.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        // No community entries hidden by an earlier test's reports and deletions.
        ReflectionHelpers.setStaticField(SoapboxManager.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        // The screen is closed before the server stops, and the Google logout is idled through, so
        // no sign-in carries into the next test.
        Start.close();
        server.stop();
        // Later tests start signed out of Google.
        SocialManager.getInstance().logout(RuntimeEnvironment.getApplication(), "Google");
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment tag(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Menu menu() {
        // Idles first so the toolbar menu reflects the work queued so far, such as a config that
        // shows Live scores.
        idle();
        return activity.getToolbar().getMenu();
    }

    private String headerName() {
        View header = ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
        return ((TextView) header.findViewById(R.id.text_drawer_display_name)).getText().toString();
    }

    private String title() {
        return activity.getToolbar().getTitle().toString();
    }

    /** Settings in the drawer, then a language of the picker: 1 Hebrew, 3 Russian. */
    private void pickLanguage(int which) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        // Idling shows the locale dialog fragment before its list is reached; which serves as both
        // position and id of the click.
        idle();
        ((AlertDialog) ((DialogFragment) tag("locale_frag")).getDialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    public void opensOnAllNewsAndAPerspectiveReloadsTheFeedWhoseItemsOpenTheArticleKeepingItsReadLaterMark() throws Exception {
        activity = Start.launch();
        ListView feed = Start.feed(activity);
        // The default perspective lists three headlines, the comet probe first.
        assertEquals("All news", title());
        assertEquals("Probe sends first images of the comet", feed.getItemAtPosition(0));
        assertEquals(3, feed.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.perspectives_container).getVisibility());

        // Major: the cluster with the most items first.
        activity.findViewById(101).performClick();
        String major = "Leaders meet to sign river treaty";
        AdsTest.idleUntil(() -> major.equals(feed.getItemAtPosition(0)));
        assertEquals(major, feed.getItemAtPosition(0));

        // The article, kept to read later, stays kept when opened from the feed.
        RelatedItemDBAdapter.getInstance(activity).storeCluster(new Gson().fromJson(
                "{clusterID:1,items:[{itemID:101,title:'" + major + "',readLater:true}]}", Clusters.class));
        feed.performItemClick(null, 0, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), article.getComponent().getClassName());
        // The article screen gets the item's server id under bundle_rel_item_id.
        assertEquals(101, article.getLongExtra("bundle_rel_item_id", 0));
        assertTrue(RelatedItemDBAdapter.getInstance(activity).getRelatedItemsWithServerId(101).readLater);
    }

    @Test
    public void eachBottomTabShowsItsScreenAndMyTopicsTheFollowedTopics() throws Exception {
        // The native ad unit as an earlier start's config stored it.
        SharedPreference.writeString("dfp_native_unit_id", "/6499/elnovik/native");
        com.facebook.ads.AdBase.sFill = true;
        activity = Start.launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.tab_my_topics).performClick();
        idle();
        View myTopics = tag("My topics").getView();
        assertEquals("My topics", title());
        // Nothing followed yet, so My topics shows its empty view and hides the perspectives.
        assertEquals(View.VISIBLE, myTopics.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.perspectives_container).getVisibility());

        menu().performIdentifierAction(R.id.menu_add_topic, 0);
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        // Adding a topic starts ManageTopicsActivity for a result with request code 5; it is built
        // from that same intent and its result fed back.
        assertEquals(5, add.requestCode);
        ManageTopicsActivity manage = Robolectric.buildActivity(ManageTopicsActivity.class, add.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) manage.findViewById(android.R.id.content)).getChildAt(0);
        AdsTest.idleUntil(() -> list.getCount() > 0);
        // Rows 0 and 2 of the topic list are picked, which become the World and Sports tabs after
        // All topics.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        shadow.receiveResult(add.intent, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
        idle();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        String names = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names += tabs.getTabAt(i).getText() + ";";
        }
        assertEquals("All topics;World;Sports;", names);
        ViewGroup pager = (ViewGroup) myTopics.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // All topics: the clusters of World and Sports, not the one of Science.
        ListView allTopics = (ListView) pager.getChildAt(0).findViewById(R.id.list);
        // Awaited because the followed clusters load asynchronously: two clusters, one each of
        // World and Sports.
        AdsTest.idleUntil(() -> allTopics.getCount() == 2);
        assertEquals(2, allTopics.getCount());

        // Cluster 9 is stored as read later before Read later is shown for the first time.
        RelatedItemDBAdapter.getInstance(activity).storeCluster(new Gson().fromJson(
                "{clusterID:9,items:[{itemID:901,title:'Saved story',readLater:true}]}", Clusters.class));
        int[] ids = {R.id.tab_saved_items, R.id.tab_notifications, R.id.tab_community, R.id.tab_all_news};
        String[] tags = {"Read later", "Notifications", "Community", "perspective"};
        // Each tab id is paired with the tag of the fragment it shows; the title equals that tag
        // except on All news.
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            idle();
            assertTrue(tags[i], tag(tags[i]).isVisible());
            assertEquals(tags[i], ids[i] == R.id.tab_all_news ? "All news" : tags[i], title());
            // Perspectives on All news only; the compose button and the ads on Community.
            assertEquals(tags[i], ids[i] == R.id.tab_all_news ? View.VISIBLE : View.GONE,
                    activity.findViewById(R.id.perspectives_container).getVisibility());
            assertEquals(tags[i], ids[i] == R.id.tab_community ? View.VISIBLE : View.GONE, activity.findViewById(R.id.fab).getVisibility());
            if (ids[i] == R.id.tab_community) {
                RecyclerView.Adapter rows = ((RecyclerView) tag("Community").getView().findViewById(R.id.recycler_view)).getAdapter();
                // Five posts and an ad after the fourth.
                AdsTest.idleUntil(() -> rows.getItemCount() == 6);
                assertEquals(6, rows.getItemCount());
            }
        }
        // Read later lists again when shown: the story kept since.
        RelatedItemDBAdapter.getInstance(activity).storeCluster(new Gson().fromJson(
                "{clusterID:10,items:[{itemID:1001,title:'Kept later',readLater:true}]}", Clusters.class));
        activity.findViewById(R.id.tab_saved_items).performClick();
        idle();
        // Two rows, clusters 9 and 10, so Read later reloads from the database each time it is
        // shown.
        assertEquals(2, ((ListView) tag("Read later").getView().findViewById(R.id.list)).getCount());
        assertEquals("Saved story", ((ListView) tag("Read later").getView().findViewById(R.id.list)).getItemAtPosition(0));
        assertTrue(tag("Community") instanceof CommunityFragment);
        assertFalse(tag("My topics").isVisible());
        // The topic tabs belong to My topics and are hidden on any other tab.
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void fontStepsStopAtTwoAndMinusTwoAndSearchNeedsTheNetwork() throws Exception {
        activity = Start.launch();
        // A one-element array, so the anonymous receiver can count the font broadcasts.
        int[] fontEvents = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fontEvents[0]++;
            }
        }, new IntentFilter("event_font"));
        menu().performIdentifierAction(R.id.actionFontSize, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Taps 0 to 2 are plus and 3 to 7 minus. Plus gives 1, 2, 2 (capped at 2); minus from 2
        // gives 1, 0, -1, -2, -2 (floored at -2).
        for (int i = 0; i < 8; i++) {
            popup.findViewById(i < 3 ? R.id.imgFontPlus : R.id.imgFontMinus).performClick();
            assertEquals(i < 3 ? Math.min(i + 1, 2) : Math.max(4 - i, -2), SharedPreference.readInteger("font_size", 0));
        }
        idle();
        assertEquals(-2, SharedPreference.readInteger("font_size", 0));
        // Six broadcasts: two on the way up and four on the way down; the capped tap and the
        // floored tap send none.
        assertEquals(6, fontEvents[0]);
        // The feed's rows and the community's follow the step: 16sp less two.
        assertEquals(14f, ((TextView) Start.feed(activity).getChildAt(0)).getTextSize(), 0);
        activity.findViewById(R.id.tab_community).performClick();
        idle();
        RecyclerView list = (RecyclerView) tag("Community").getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter rows = list.getAdapter();
        AdsTest.idleUntil(() -> rows.getItemCount() > 0);
        // A row is built and bound by hand from the adapter, so its text size is read without
        // waiting for a layout.
        RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(0));
        rows.bindViewHolder(row, 0);
        assertEquals(14f, ((TextView) row.itemView.findViewById(R.id.soapbox_text)).getTextSize(), 0);

        SearchView search = (SearchView) menu().findItem(R.id.search).getActionView();
        // Submitting the query fetches results and then starts SearchFeedActivity with two items
        // in its parcel.
        search.setQuery("river treaty", true);
        AdsTest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchFeedActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(2, results.<SearchArticleModel>getParcelableExtra("bundle_key_search_result").items.size());

        // No active network: the same query only shows the check_internet_connection_ toast and
        // starts nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search.setQuery("river treaty", true);
        idle();
        assertEquals(activity.getString(R.string.check_internet_connection_), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        activity = Start.launch();
        ShadowActivity shadow = shadowOf(activity);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Signed out, the drawer header shows the sign-in text instead of a name.
        assertEquals(activity.getString(R.string.action_sign_in), headerName());
        drawer.performIdentifierAction(R.id.drawer_settings, 0);
        idle();
        assertNotNull(tag("locale_frag"));
        drawer.performIdentifierAction(R.id.drawer_about_us, 0);
        assertEquals(WebViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Signed out, Badges opens the profile tutorial; a sign-in there and a chosen identity open the profile.
        drawer.performIdentifierAction(R.id.drawer_badges, 0);
        Intent badges = shadow.getNextStartedActivity();
        assertEquals(CreateUserProfileActivity.class.getName(), badges.getComponent().getClassName());
        ActivityController<CreateUserProfileActivity> tutorial = Robolectric.buildActivity(CreateUserProfileActivity.class, badges).setup();
        ((ViewPager) tutorial.get().findViewById(R.id.pager)).setCurrentItem(3);
        idle();
        // Terms accepted first, so the sign-in goes on to the identity choice instead of the
        // terms.
        SharedPreference.writeBoolean("comments_tos", true);
        tutorial.get().findViewById(R.id.login_twitter_container).performClick();
        AdsTest.idleUntil(() -> tutorial.get().getSupportFragmentManager().findFragmentByTag("choose_identity") != null);
        ((ViewGroup) ((DialogFragment) tutorial.get().getSupportFragmentManager().findFragmentByTag("choose_identity"))
                .getDialog().findViewById(R.id.container)).getChildAt(0).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(tutorial.get()).getNextStartedActivity().getComponent().getClassName());
        // Built outside Start, so this screen is destroyed here.
        tutorial.pause().stop().destroy();
        drawer.performIdentifierAction(R.id.drawer_rate_app, 0);
        // Rate app opens a store page whose data ends with the app's package id.
        assertTrue(shadow.getNextStartedActivity().getDataString().endsWith("id=com.elnovik"));
        int[] choosers = {R.id.drawer_feedback, R.id.drawer_share_app};
        String[] actions = {Intent.ACTION_SENDTO, Intent.ACTION_SEND};
        // Feedback and share both open a chooser; the wrapped intent is ACTION_SENDTO for feedback
        // and ACTION_SEND for share.
        for (int i = 0; i < choosers.length; i++) {
            drawer.performIdentifierAction(choosers[i], 0);
            Intent chosen = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(actions[i], chosen.getAction());
        }
    }

    @Test
    public void googleSignInFromTheSignInDialogCompletesAndTheNextStartShowsTheAccountsAvatar() throws Exception {
        // Signed out of the networks whose avatars come before Google's.
        SocialManager.getInstance().logout(RuntimeEnvironment.getApplication(), "Facebook");
        SocialManager.getInstance().logout(RuntimeEnvironment.getApplication(), "Twitter");
        activity = Start.launch();
        // Live scores shows once the start's config has come, so later steps run with that config
        // in place.
        AdsTest.idleUntil(() -> menu().findItem(R.id.actionOpenSpecial).isVisible());
        // Without profiles, a tap on the drawer header offers the sign-in dialog.
        SharedPreference.writeBoolean("user_profile_enabled", false);
        SharedPreference.writeBoolean("comments_tos", true);
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0)
                .findViewById(R.id.text_drawer_display_name).performClick();
        idle();
        // The dialog fragment here is tagged "CommentLogin", the tag the shared helper is given.
        ItemViewTest.signInWithGoogle(activity, (DialogFragment) tag("CommentLogin"));
        AdsTest.idleUntil(CommentsManager::isLoggedIn);
        assertTrue(CommentsManager.isLoggedIn());

        // A fresh start, so the header is built again with the signed-in Google account.
        Start.close();
        activity = Start.launch();
        View avatar = ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.image_drawer_avatar);
        String id = SocialManager.getInstance().getGoogleSocial().getUserId();
        // The object on the avatar's tag has a model field holding the image request built from
        // the Google user id.
        assertEquals("https://www.googleapis.com/plus/v1/people/" + id + "?fields=image&key=null",
                ReflectionHelpers.getField(avatar.getTag(), "model"));
    }

    @Test
    public void pickingALanguageShowsAllNewsInItWithTheDrawerBottomBarAndPerspectivesRebuiltKeepsItAtTheNextStartAndFetchesTheScoreboard() throws Exception {
        activity = Start.launch();
        // The config fetched at the start shows Live scores once it has come.
        AdsTest.idleUntil(() -> menu().findItem(R.id.actionOpenSpecial).isVisible());
        // The config of the starting language shows Live scores and eight drawer entries.
        assertTrue(menu().findItem(R.id.actionOpenSpecial).isVisible());
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        assertEquals(8, drawer.getMenu().size());
        // Read later is left as the current tab, so the asserts below show the language change
        // goes back to All news.
        activity.findViewById(R.id.tab_saved_items).performClick();

        // The new language's config has no profiles, comments or community.
        SharedPreference.writeBoolean("user_profile_enabled", false);
        SharedPreference.writeBoolean("comments_enabled", false);
        pickLanguage(1);
        idle();
        assertEquals(6, drawer.getMenu().size());
        assertEquals("הגדרות", drawer.getMenu().getItem(0).getTitle().toString());
        assertEquals("כל החדשות | הנושאים שלי | לקריאה מאוחר יותר | התראות",
                Start.texts((ViewGroup) activity.findViewById(R.id.bottomBar)));
        assertTrue(activity.findViewById(R.id.tab_all_news).isSelected());
        assertTrue(tag("perspective").isVisible());
        assertEquals("כל החדשות", title());
        assertEquals("מרכזיות | אחרונות | מדוברות", Start.texts((ViewGroup) activity.findViewById(R.id.perspectives)));
        // Leaving All news and returning keeps the perspective fragment and the title in the new
        // language.
        activity.findViewById(R.id.tab_saved_items).performClick();
        activity.findViewById(R.id.tab_all_news).performClick();
        idle();
        assertTrue(tag("perspective").isVisible());
        assertEquals("כל החדשות", title());
        // All news, shown again, lists every cluster of the new language.
        AdsTest.idleUntil(() -> Start.feed(activity).getCount() == 1);
        assertEquals("הסכם הנהר נחתם", Start.feed(activity).getItemAtPosition(0));

        // Live scores opens the address the config gives.
        menu().performIdentifierAction(R.id.actionOpenSpecial, 0);
        assertEquals("https://scores.elnovik.example/live", shadowOf(activity).getNextStartedActivity().getDataString());

        // A new start, with the device's language back, keeps the pick.
        Start.close();
        // English is applied again and the application's onCreate rerun, as on a new process
        // start; the screen still comes up in the picked language.
        LocaleManager.getInstance().applyLocale(RuntimeEnvironment.getApplication(), "en");
        RuntimeEnvironment.getApplication().onCreate();
        activity = Start.launch();
        assertEquals("כל החדשות", title());
        assertEquals("מרכזיות | אחרונות | מדוברות", Start.texts((ViewGroup) activity.findViewById(R.id.perspectives)));
        assertEquals("הסכם הנהר נחתם", Start.feed(activity).getItemAtPosition(0));
    }

    @Test
    public void theWidgetShowsTheFirstHeadlinesAgainInThePickedLanguageAndATapOpensTheMainScreen() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // A widget is created before any screen is launched, so it fills in from the server by
        // itself.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        String headlines = "Probe sends first images of the comet\nLeaders meet to sign river treaty\nUnderdogs win the cup final";
        String russian = "Зонд прислал первые снимки кометы\nВ пыли кометы нашли водяной лёд";
        // Awaited because the widget is updated asynchronously; its label comes first, then three
        // headlines.
        AdsTest.idleUntil(() -> Start.texts((ViewGroup) widgets.getViewFor(id)).endsWith(headlines));
        assertEquals("All news | " + headlines, Start.texts((ViewGroup) widgets.getViewFor(id)));

        activity = Start.launch();
        // Index 3 in the picker is Russian; the widget follows the pick with two headlines.
        pickLanguage(3);
        AdsTest.idleUntil(() -> Start.texts((ViewGroup) widgets.getViewFor(id)).startsWith("Все"));
        assertEquals("Все новости | " + russian, Start.texts((ViewGroup) widgets.getViewFor(id)));
        // Tapping the widget starts MainActivity.
        widgets.getViewFor(id).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void removeAdsStaysUnpaidAndTheExpiredInviteAndWhatsNewDialogsShowOnce() throws Exception {
        // A separate ANDROID_ID and Twitter login give this device its own profile with unseen
        // engagements.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-9");
        CommentsManager.getInstance(RuntimeEnvironment.getApplication()).login("Twitter", "tw-seed", "");
        AdsTest.idleUntil(CommentsManager::isLoggedIn);
        // The invite start time written to the server's InviteApi config leads to the
        // massive_expired dialog at launch.
        InviteApi.config.addProperty("startTime", 1000L);
        // An update since the version last seen: what's new shows, on this launch only.
        SharedPreference.writeInteger("whats_new_version", 1000);
        activity = Start.launch();
        assertNotNull(tag("whatsnew"));
        // The profile's unseen engagements badge the notifications tab.
        String badged = "Notifications | 3";
        BooleanSupplier shown = () -> tag("massive_expired") != null
                && badged.equals(Start.texts((ViewGroup) activity.findViewById(R.id.tab_notifications)));
        AdsTest.idleUntil(shown);
        assertTrue(shown.getAsBoolean());
        // The header shows the signed-in profile's display name.
        assertEquals("Omar Haddad", headerName());

        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_remove_ads, 0);
        idle();
        assertEquals(activity.getString(R.string.remove_ads_not_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.adsRemovalHelper.showAds());

        // A second launch in the same test; neither the expired-invite dialog nor the what's new
        // dialog shows again.
        activity = Start.launch();
        // Wall-clock time lets background work post before the looper idles, so a missing dialog
        // is not just a late one.
        Thread.sleep(300);
        idle();
        assertNull(tag("massive_expired"));
        assertNull(tag("whatsnew"));
    }
}
