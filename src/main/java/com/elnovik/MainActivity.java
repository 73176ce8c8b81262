/*
 * Runs the app's main screen: a bottom bar of tabs, a navigation drawer, a perspective picker, a
 * font-size popup, native and interstitial ads, and hooks into comment login and invite campaigns.
 * onCreate wires the views, listeners, ad managers and a local broadcast receiver, then selects a
 * starting tab or restores the saved one. Every tab change goes through onNavigationTabSelected,
 * which sets selectedTabName; the title, the shown fragment, the perspective checks and the My
 * Topics checks all read that shared field. Local broadcasts rebuild parts of the screen after
 * language, config or ad-state changes, and may swap interstitialManager for a new loader. Intent
 * extras such as open_my_topics, select_nav and from_notification are handled on resume and then
 * removed, so each acts once.
 */
package com.elnovik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.extras.TagsManager;
import com.elnovik.fragments.CommentLoginDialog;
import com.elnovik.fragments.CommentTOSDialog;
import com.elnovik.fragments.MassiveInviteCompletedDialog;
import com.elnovik.fragments.MassiveInviteExpiredDialog;
import com.elnovik.fragments.WhatsNewDialog;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.grow.GrowManager;
import com.elnovik.grow.massiveinvite.MassiveInviteManager;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.SearchArticleModel;
import com.elnovik.nfa.ConfigFetcher;
import com.elnovik.nfa.interstitial.DFPInterstitialManager;
import com.elnovik.nfa.interstitial.InterstitialLoader;
import com.elnovik.nfa.interstitial.NFAInterstitialManager;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SoapboxManager;
import com.elnovik.social.SocialManager;
import com.elnovik.social.SocialNetwork;
import com.elnovik.social.UserProfileManager;
import com.elnovik.tasks.EmptyTaskListener;
import com.elnovik.tasks.GetSearchedArticleTask;
import com.elnovik.tasks.RegisterNotificationIdTaskV7;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.FragmentHandler;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.NetworkUtil;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.views.PerspectivesView;
import com.elnovik.widget.WidgetProvider;
import com.packetzoom.speed.PacketZoomClient;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends ActionBarFragmentActivity implements NativeAdsManager.INativeAdActivity,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code kept for resolving Play Services errors.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    ProgressBar progressBar;
    PerspectivesView perspectives;
    ViewGroup perspectiveContainer;
    /**
     * Perspective type code: 101, 102 or another value, matching the cases mapped to analytics
     * names in onCreate's perspective listener.
     */
    int selectedPerspective;
    TabLayout tabLayout;
    BottomBar bottomBar;

    /**
     * Set to true in onCreate and when a select_nav extra opens My Topics.
     */
    private boolean forceRefresh = false;

    /**
     * Font-size popup; stays null until the font menu action first opens it, and is reused to
     * check whether it is still showing.
     */
    private PopupWindow popup;

    /**
     * Runs delayed and posted work on the main thread; onPause clears all of its pending
     * callbacks.
     */
    private Handler mHandler;

    /**
     * False until the first tab selection after creation, so that first selection is kept out of
     * analytics.
     */
    private boolean reportTabSelection;

    private GoogleApiClient googleApiClient;

    private NativeAdsManager nativeAdsmanager;
    /**
     * Either a DFP or an NFA loader, chosen by getInterstitialAdManager; the broadcast receiver
     * may replace it while the activity lives.
     */
    private InterstitialLoader interstitialManager;
    /**
     * Created on the first getManagers call and then reused.
     */
    private List<NativeAdsManager> adsManagersList;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    AppBarLayout appBarLayout;

    private FragmentHandler fragmentHandler;

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Handles the local broadcasts registered in onCreate. Each action is tested on its own, so
     * only the branch that matches the intent's action runs.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The DFP loader is only swapped in while ads are shown and a DFP unit id exists; the
            // old loader is destroyed first so its resources are released.
            if (adsRemovalHelper.showAds()) {
                if (intent.getAction().equals("EVENT_INTERSTITIAL_LOADER_CHANGE") && !TextUtils
                        .isEmpty(ElnoVikApplication.getDFPInterstitialUnitID())) {
                    if (interstitialManager != null) {
                        interstitialManager.onDestroy();
                    }
                    interstitialManager = new DFPInterstitialManager(context);
                }
            }

            // Trial start, ad-removal purchase and ads-free changes all rebuild the activity, so
            // ad managers and menus are set up again from scratch under the new ad state.
            if (intent.getAction().equals("EVENT_IAB_TRIAL_STARTED") || intent.getAction()
                    .equals("EVENT_AD_REMOVAL_PURCHASED") || intent.getAction().equals("EVENT_ADSFREE_CHANGED")) {
                recreate();
            }

            // The config of this start has come: Live scores follows it, and so does the
            // interstitial loader when its ad settings changed.
            if (intent.getAction().equals("event_config_fetched")) {
                // Rebuilding the options menu runs onCreateOptionsMenu again, which hides the
                // special action while no scoreboard URL exists.
                supportInvalidateOptionsMenu();
                if (intent.getBooleanExtra("interstitial_changed", false)) {
                    // The old loader is destroyed and replaced by a fresh one chosen again by
                    // getInterstitialAdManager, then initialised with the current ad state.
                    interstitialManager.onDestroy();
                    interstitialManager = getInterstitialAdManager();
                    interstitialManager.init(adsRemovalHelper.showAds());
                }
            }

            if (intent.getAction().equals("event_language_changed")) {

                // Tells the home-screen widget to refresh through a normal (not local) broadcast,
                // since the widget provider is outside this activity's local broadcast manager.
                Intent widgetUpdateIntent = new Intent(getApplicationContext(), WidgetProvider.class);
                widgetUpdateIntent.setAction("com.elnovik.update_action");
                sendBroadcast(widgetUpdateIntent);

                // Lets topic lists in open fragments reload their topics for the new language.
                Intent topicListIntent = new Intent();
                topicListIntent.setAction("event_topics_changed");
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(topicListIntent);

                // related to soapbox
                CommentsManager.updateURLs();
                SoapboxManager.updateURLs();
                UserProfileManager.updateURLs();
                TagsManager.updateURLs();
                // Logs in again without the silent flag so comment data matches the new language's
                // URLs.
                CommentsManager.getInstance(MainActivity.this).reLogin(false);
                TagsManager.getInstance(MainActivity.this).onLanguageChanged();

                // Clears both the cached popular-topics result and its cache time, so the old
                // language's topics are not reused.
                SharedPreference.writeLong("popular_topic_cache_time", 0L);
                SharedPreference.writeString("popular_topics_result", "");

                //re-fetch any data we might need from the server
                ElnoVikApplication.getinstance().fetchConfig();

                // Toolbar, perspective titles, drawer menu and bottom-bar tabs are rebuilt so
                // their text uses the new language.
                setUpMainActivityToolBar();
                perspectives.updateTitles();

                initNavigationDrawerView();
                initBottomBar();
            }
        }
    };

    /**
     * Reacts to comment-system login state. Each callback checks isPaused where it touches UI, so
     * no dialog or snackbar appears over a screen that is not in front.
     */
    private CommentsManager.BaseCommentListener loginListener = new CommentsManager.BaseCommentListener() {

        @Override
        public void onLogin(boolean silent, ArrayList<LoginIdentity> identity) {
            if (UserProfileManager.isSupported()) {
                // Removing before posting keeps at most one pending profile fetch on the handler.
                mHandler.removeCallbacks(fetchUserProfileData);
                mHandler.post(fetchUserProfileData);
                loadUserAvatar();
            }
            // A new login can change whether the user has removed ads.
            adsRemovalHelper.checkAdRemovalStatus();
        }

        @Override
        public void onLogout() {
            // UI updates are skipped while paused, but the pending profile fetch is always
            // cancelled, since there is no longer a user to fetch for.
            if (UserProfileManager.isSupported() && !isPaused) {
                loadUserAvatar();
                // Clears the notification badge on the bottom bar.
                onNotificationCountChanged(0);
            }
            mHandler.removeCallbacks(fetchUserProfileData);
        }

        @Override
        public void onError(int errorCode, Object... objects) {
            if (isPaused) {
                return;
            }

            // The three error codes are each checked separately; a login error shows the login
            // dialog, a TOS error the terms dialog, and bad credentials a snackbar whose action
            // opens the login dialog.
            if (errorCode == CommentsManager.ERROR_LOGIN) {
                new CommentLoginDialog().show(getSupportFragmentManager(), "CommentLogin");
            }

            if (errorCode == CommentsManager.ERROR_TOS) {
                new CommentTOSDialog().show(getSupportFragmentManager(), "tos");
            }

            if (errorCode == CommentsManager.ERROR_BAD_CREDENTIALS) {
                showSnackBar(getString(R.string.error_bad_credentials), getString(R.string.action_sign_in),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CommentLoginDialog().show(getSupportFragmentManager(), "CommentLogin");
                    }
                });
            }

        }

        @Override
        public void onMigrate(SocialNetwork toNetwork) {
            // The base listener handles the migration first; only the avatar refresh here depends
            // on the activity being in front.
            super.onMigrate(toNetwork);
            if (isPaused) {
                return;
            }

            // The user avatar may have changed as a result of the network switch.
            loadUserAvatar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PacketZoomClient.init(this, "YOUR_PACKETZOOM_APP_ID", "YOUR_PACKETZOOM_API_KEY");

        // Views are looked up before initBottomBar, initNavigationDrawerView and
        // setUpMainActivityToolBar, which all use them.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        perspectives = (PerspectivesView) findViewById(R.id.perspectives);
        perspectiveContainer = (ViewGroup) findViewById(R.id.perspectives_container);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        // Fragments for the bottom-bar tabs and the locale picker are shown in the R.id.container
        // view through this handler.
        fragmentHandler = new FragmentHandler(this, R.id.container);

        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // Tabs must be loaded before the select listener is set, so the listener sees the final
        // tab ids.
        initBottomBar();
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                onNavigationTabSelected(tabId);
            }
        });

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        initNavigationDrawerView();

        if (UIUtils.isLollipopAndAbove()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if (AnalyticsManager.isAmplitudeEnabled()) {
            Amplitude.getInstance().enableForegroundTracking(getApplication());
            Amplitude.getInstance().trackSessionEvents(true);
        }

        // setup social
        CommentsManager.getInstance(this).addListener(loginListener);

        // enableAutoManage ties the client's connection to this activity's lifecycle; this
        // activity is also its connection-failure listener.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();

        // check if back from install
        MassiveInviteManager.getInstance(this).checkAppInvite(this, googleApiClient);

        nativeAdsmanager = new NativeAdsManager(this, ConfigFetcher.NATIVE);

        interstitialManager = getInterstitialAdManager();

        mHandler = new Handler();

        // A freshly created activity always asks for fresh content.
        forceRefresh = true;

        // initializes the db locales once per app version
        initialDatabaseLocales();

        //
        //      EVENT LISTENERS
        //

        IntentFilter filter = new IntentFilter("EVENT_INTERSTITIAL_LOADER_CHANGE");
        filter.addAction("EVENT_IAB_TRIAL_STARTED");
        filter.addAction("EVENT_ADSFREE_CHANGED");
        filter.addAction("event_language_changed");
        filter.addAction("EVENT_AD_REMOVAL_PURCHASED");
        filter.addAction("event_config_fetched");

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
        // Config is fetched only on a fresh start; a recreated activity relies on the fetch
        // already made.
        if (savedInstanceState == null) {
            ElnoVikApplication.getinstance().fetchConfig();
        }

        //
        //      UI INIT
        //

        setUpMainActivityToolBar();

        TagsManager.getInstance(this).fetchTags();

        if (savedInstanceState != null) {
            // Restores the state written by onSaveInstanceState; missing keys fall back to session
            // 0, the All News tab and perspective 101. Only the UI is reapplied here, without
            // calling onNavigationTabSelected again.
            currentSessionID = savedInstanceState.getLong("session_id", 0L);
            selectedTabName = savedInstanceState.getString("selected_topic",
                    getString(R.string.all_news));
            selectedPerspective = savedInstanceState.getInt("selected_perspective", 101);

            applyUIChangesOnNavigationTabSelected();

        } else {
            // A fresh start opens All News with perspective 102.
            selectedPerspective = 102;
            onNavigationTabSelected(R.id.tab_all_news);
            SharedPreference.readInteger("selected_navigation_item", 0);
        }

        if (WhatsNewDialog.shouldShow(this)) {
            new WhatsNewDialog().show(getSupportFragmentManager(), "whatsnew");
        }

        //
        //      LOGIN
        //

        if (!CommentsManager.isLoggedIn() && !CommentsManager.isLoggedInSilently()) {
            // Tries a silent login only when neither normal nor silent login is active.
            CommentsManager.getInstance(this).loginSilently(null);
        }

        perspectives.setListener(new PerspectivesView.OnPerspectiveChangedListener() {
            @Override
            public void onPerspectiveChanged(int type) {
                // The new perspective is stored, broadcast to listening fragments, and logged by
                // name; for example type 102 is logged as "Newest", and any type other than 101 or
                // 102 as "Discussed".
                selectedPerspective = type;

                Intent perspectiveIntent = new Intent("event_perspective_changed");
                perspectiveIntent.putExtra("selected_perspective", type);
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(perspectiveIntent);

                String perspective;
                switch (type) {
                    case 101:
                        perspective = "Major";
                        break;
                    case 102:
                        perspective = "Newest";
                        break;
                    default:
                        perspective = "Discussed";
                        break;
                }

                AnalyticsManager.log("Perspective Changed", EventParameter.from("Which perspective", perspective));
            }
        });


        //
        //		UPDATING USER DATA
        //

        if (savedInstanceState == null) {
            // On a fresh start a logged-in user re-registers for push notifications, and the
            // invite campaign config is fetched.
            if (CommentsManager.isLoggedIn() || CommentsManager.isLoggedInSilently()) {
                new RegisterNotificationIdTaskV7(this).execute();
            }
            fetchMassiveInviteConfig();
        }
    }

    /**
     * Uses DFP only when the IOS_CONFIG_USE_DFP preference (default true) is set and a DFP unit id
     * exists; for example with the preference false, NFA is used even if a unit id is present.
     */
    private InterstitialLoader getInterstitialAdManager() {
        return SharedPreference.readBoolean("IOS_CONFIG_USE_DFP", true) && !TextUtils.isEmpty(ElnoVikApplication
                .getDFPInterstitialUnitID()) ? new DFPInterstitialManager(this) : new NFAInterstitialManager(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and releases both ad managers and the login listener before the
        // activity goes, mirroring the setup in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (interstitialManager != null) {
            interstitialManager.onDestroy();
        }

        if (nativeAdsmanager != null) {
            nativeAdsmanager.onDestroy();
        }

        CommentsManager.getInstance(this).removeListener(loginListener);

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The session id is read from the application, so a recreated activity gets it back as
        // currentSessionID in onCreate.
        savedInstanceState.putLong("session_id", ElnoVikApplication.getCurrentSessionID());
        savedInstanceState.putString("selected_topic", selectedTabName);
        savedInstanceState.putInt("selected_perspective", getSelectedPerspective());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nativeAdsmanager is created in onCreate, so it is not null here.
        nativeAdsmanager.onResume();

        // The My Topics switch runs 300 ms later and then removes the extra so later resumes do
        // not repeat it. onPause clears all handler callbacks, so a pause within those 300 ms
        // drops the switch and leaves the extra for the next resume.
        if (getIntent().getBooleanExtra("open_my_topics", false)) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    onNavigationTabSelected(R.id.tab_my_topics);
                    getIntent().removeExtra("open_my_topics");
                }
            }, 300);
        }

        //
        //		UPDATING USER DATA
        //
        if (CommentsManager.isLoggedIn() || CommentsManager.isLoggedInSilently()) {
            initializeUserProfile();
        }

        // Registers for push messages again when CommonUtilities says registration is due.
        if (CommonUtilities.shouldRegisterForGCM(this)) {
            new RegisterNotificationIdTaskV7(this).execute();
        }

        loadUserAvatar();
    }

    /**
     * Restarts the profile fetch only where user profiles are supported; removing first prevents
     * two queued fetches.
     */
    private void initializeUserProfile() {
        if (UserProfileManager.isSupported()) {
            mHandler.removeCallbacks(fetchUserProfileData);
            mHandler.post(fetchUserProfileData);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        LogUtils.LOGI("Session", "old session id = " + oldSessionID);
        LogUtils.LOGI("Session", "current session id = " + currentSessionID);

        // A differing session id starts a new session, which counts it and refetches invite
        // config.
        if (oldSessionID != currentSessionID) {
            if (getIntent() != null && getIntent().getStringExtra("NOTIFICATION") == null) {
            }
            onNewSession();
        }

        //need to do after session check
        SharedPreference.initializeSourceHitCount();

        // Intent-driven steps run after the session check: switching to My Topics, then the invite
        // dialogs.
        openNavigationItemIfRequired();

        showMassiveInviteDialogIfRequired();

        // The interstitial is shown only when the last paused activity, as stored under
        // last_activity_paused, has this class's simple name; with nothing stored, the default
        // never matches.
        if (isLaunchedFromLauncher()){
            showPageAdIfRequired();
        }

    }

    /**
     * Fetches invite config and status only for a logged-in user where the campaign is supported.
     * The success callback checks that the activity is still alive and in front before showing any
     * dialog.
     */
    private void fetchMassiveInviteConfig() {

        // do not fetch config if not logged in
        if (!CommentsManager.isLoggedIn() && !CommentsManager.isLoggedInSilently()) {
            return;
        }

        if (MassiveInviteManager.isSupported()) {
            MassiveInviteManager.getInstance(this).fetchConfigAndStatus(new EmptyTaskListener() {
                @Override
                public void onSuccess() {
                    if (!CommonUtilities.isActivityDestroyed(MainActivity.this) && !isPaused) {
                        showMassiveInviteDialogIfRequired();
                    }
                }

                @Override
                public void onError() {
                    // do nothing
                }
            });
        }
    }

    public String getSelectedTab() {
        return selectedTabName;
    }

    /**
     * Any select_nav value other than -1 opens My Topics; the stored navigation item is set to 3,
     * a refresh is forced, and the extra is removed so it acts once.
     */
    private void openNavigationItemIfRequired() {
        Intent intent = getIntent();

        if (intent.getIntExtra("select_nav", -1) != -1) {
            SharedPreference.writeInteger("selected_navigation_item", 3);
            forceRefresh = true;
            onNavigationTabSelected(R.id.tab_my_topics);
            intent.removeExtra("select_nav");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets onPostResume and onResume read its extras, which would
        // otherwise come from the launch intent.
        setIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A running article search is cancelled when the screen stops, so its result does not open
        // a screen later.
        if (mGetSearchedArticleTask != null) {
            mGetSearchedArticleTask.cancel(true);
        }
    }

    /**
     * Shows a wait snackbar, then runs the search task only when a network is available; otherwise
     * it shows a toast and logs the network error instead.
     */
    @Override
    public void getSearchDataForTopic(String topicSearchString) {
        AnalyticsManager.log("User opened search for articles");
        // Searched Article results code
        Snackbar.make(getToolbar(), R.string.please_wait, Snackbar.LENGTH_SHORT).show();
        mSearchString = "";
        if (NetworkUtil.isNetworkAvailable(this)) {
            mGetSearchedArticleTask = new GetSearchedArticleTask(this, mSearchArticles);
            mGetSearchedArticleTask.execute(topicSearchString);
        } else {
            Toast.makeText(this, R.string.check_internet_connection_, Toast.LENGTH_LONG).show();
            AnalyticsManager.log("Network error reported");
        }
    }

    private GetSearchedArticleTask mGetSearchedArticleTask;

    /**
     * A received result opens the search feed screen; errors are ignored.
     */
    private GetSearchedArticleTask.GetSearchArticles mSearchArticles = new GetSearchedArticleTask.GetSearchArticles() {
        @Override
        public void onReceiveResult(SearchArticleModel searchArticlesList) {
            showSearchedArticles(searchArticlesList);

        }

        @Override
        public void onReceiveError() {

        }
    };

    /**
     * The search result is passed to SearchFeedActivity as an extra under
     * bundle_key_search_result.
     */
    private void showSearchedArticles(SearchArticleModel searchArticleModel) {
        Intent intent = new Intent(MainActivity.this, SearchFeedActivity.class);
        intent.putExtra("bundle_key_search_result", searchArticleModel);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Maps the tab id to a title string; any id not listed, including tab_all_news, gives All
     * News. The title then drives the toolbar, the shown fragment and analytics.
     */
    @Override
    protected void onNavigationTabSelected(int tabId) {

        if (tabId == R.id.tab_my_topics) {
            selectedTabName = getString(R.string.my_topics);

        } else if (tabId == R.id.tab_saved_items) {
            selectedTabName = getString(R.string.read_later);

        } else if (tabId == R.id.tab_notifications) {
            selectedTabName = getString(R.string.notifications);

        } else if (tabId == R.id.tab_community) {
            selectedTabName = getString(R.string.community);

        } else {
            selectedTabName = getString(R.string.all_news);
        }

        applyUIChangesOnNavigationTabSelected();
        fragmentHandler.showBottomNavFragment(selectedTabName);

        // The flag is written before the support check, so the locale picker is offered at most
        // once, even when the device locale turned out unsupported. The tag check avoids adding a
        // second picker fragment.
        if (!SharedPreference.readBoolean("showed_locale_pick", false)) {
            SharedPreference.writeBoolean("showed_locale_pick", true);
            if (LocaleManager.getInstance().isDeviceForeignLocaleSupported()) {
                if (getSupportFragmentManager().findFragmentByTag("locale_frag") == null) {
                    fragmentHandler.showPickLocaleFragment();
                }
            }
        }
        // The first selection after creation is not logged; later ones are logged when
        // CommonUtilities accepts the tab name.
        if (!reportTabSelection) {
            reportTabSelection = true;
        } else {
            if (CommonUtilities.isValidFlurryTopic(selectedTabName, this)) {
                AnalyticsManager.log("User opened tab " + selectedTabName);
            }
        }

        LogUtils.LOGI("Lifecycle", "FRAGMENT Nav Item selected : " + selectedTabName);
    }

    /**
     * Expands the app bar so the toolbar title is visible; the topic tab strip is hidden for every
     * tab except My Topics, and is never shown from here.
     */
    private void applyUIChangesOnNavigationTabSelected() {
        setTitle(selectedTabName);
        appBarLayout.setExpanded(true);
        if (!isMyTopicsSelected()) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stores the current tab title under my_topic_url for use after the activity pauses.
        SharedPreference.writeString("my_topic_url", selectedTabName);

        if (interstitialManager != null) {
            interstitialManager.onPause();
        }

        // Passing null removes every pending callback and message, including the profile fetch and
        // the delayed My Topics switch.
        mHandler.removeCallbacksAndMessages(null);
        nativeAdsmanager.onPause();
    }

    @Override
    public void onBackPressed() {

        // Back is handled in order, with the first match consuming it: cancel a running search,
        // pop the perspective fragment's own back stack, close an open drawer, and only then the
        // default behaviour.
        if (mGetSearchedArticleTask != null && mGetSearchedArticleTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mGetSearchedArticleTask.cancel(true);

        } else {
            if (getSupportFragmentManager().findFragmentByTag("perspective") != null) {
                Fragment frag = getSupportFragmentManager().findFragmentByTag("perspective");
                if (frag.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    frag.getChildFragmentManager().popBackStack();
                    return;
                }
            }

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean superResult = super.onCreateOptionsMenu(menu);

        // hide the menu item if url not found
        if (ElnoVikApplication.getScoreboardURL() == null) {
            menu.findItem(R.id.actionOpenSpecial).setVisible(false);
        }


        return superResult;
    }

    @Override
    public void onClickMenuActionSpecial(MenuItem item) {

        Intent intent = new Intent(this, WebViewActivity.class);

        String title = ElnoVikApplication.getScoreBoardTitle();
        intent.putExtra("title", title);

        // The URL from the fetched app config wins; the application's own scoreboard URL is used
        // only when that one is empty.
        String articleURL = ElnoVikApplication.getinstance().config.getAppConfig().getScoreboardURL();

        // fall back to the application's scoreboard URL
        if (TextUtils.isEmpty(articleURL)) {
            articleURL = ElnoVikApplication.getScoreboardURL();
        }

        CommonUtilities.readArticle(this, articleURL);

    }

    /**
     * Builds a cache key from the tab title; for example a tab titled "Community" gives
     * "SharePref_Community", so keys differ per tab and per language.
     */
    private String getTopicCacheKey() {
        return "SharePref_" + selectedTabName;
    }

    /**
     * Applies the current ad-removal state to both managers; each is skipped while still null.
     */
    @Override
    protected void initAdManagers() {

        if (nativeAdsmanager != null) {
            nativeAdsmanager.setCanShowAds(adsRemovalHelper.showAds());
        }

        if (interstitialManager != null) {
            interstitialManager.init(adsRemovalHelper.showAds());
        }

    }

    /**
     * Asks the current interstitial loader to show an ad, passing false; nothing happens if no
     * loader exists.
     */
    private void showPageAdIfRequired() {
        // only for DFP, and NFA
        if (interstitialManager != null) {
            interstitialManager.showAd(false);
        }
    }

    //	Reusable popup
    @Override
    protected void setFontOnClickListeners(View popUpEntity) {
        ImageView mImgFontPlus = (ImageView) popUpEntity.findViewById(R.id.imgFontPlus);
        ImageView mImgFontMinus = (ImageView) popUpEntity.findViewById(R.id.imgFontMinus);

        View.OnClickListener mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons share one listener, told apart by view id.
                v.startAnimation(extra_zoom_in_animation);
                if (v.getId() == R.id.imgFontPlus) {
                    changeFont(true);
                } else if (v.getId() == R.id.imgFontMinus) {
                    changeFont(false);
                }
            }
        };
        mImgFontPlus.setOnClickListener(mClickListener);
        mImgFontMinus.setOnClickListener(mClickListener);
    }

    // changeFont(true) -- For IncreaseFont
    // changeFont(false) -- For DecreaseFont
    @Override
    public void changeFont(final boolean isIncrease) {
        // The font offset is kept in a separate preference per list mode: mode 1 uses
        // font_size_collapsed, all other modes font_size.
        String fontIncrementKey;

        Intent fontSizeChangeIntent = new Intent("event_font");
        fontSizeChangeIntent.putExtra("font_increase", isIncrease);

        int listMode = UIUtils.getListMode(this);
        if (listMode == 1) {
            fontIncrementKey = "font_size_collapsed";

        } else {
            fontIncrementKey = "font_size";
        }

        int fontIncrement = SharedPreference.readInteger(fontIncrementKey, 0);
        // Keeps the offset within -2..2. For example at 1 an increase writes 2 and broadcasts; at
        // 2 a further increase returns early and nothing is broadcast.
        if (isIncrease && fontIncrement > 1 || (!isIncrease && fontIncrement < -1)) {
            return;
        }

        if (isIncrease) {
            fontIncrement++;
        } else {
            fontIncrement--;
        }

        SharedPreference.writeInteger(fontIncrementKey, fontIncrement);

        // Sent only after the new offset is saved, so receivers reading the preference see the
        // updated value.
        LocalBroadcastManager.getInstance(this).sendBroadcast(fontSizeChangeIntent);
    }

    protected void showPopupWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated with no parent because a PopupWindow, not a view group,
        // holds it.
        View popUpEntity = layoutInflater.inflate(R.layout.font_popup_layout, null);
        setFontOnClickListeners(popUpEntity);

        popup = new PopupWindow(this);
        popup.setAnimationStyle(R.style.popupAnimation);
        popup.setContentView(popUpEntity);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Placed at the top-right of the window, 25 dp down from the top.
        popup.showAtLocation(popUpEntity, Gravity.TOP | Gravity.RIGHT, 0,
                CommonUtilities.getSizeInDp(this, 25));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = true;
        int id = menuItem.getItemId();

        // The home button opens the drawer; the font action toggles the popup, opening a new one
        // when none is showing; other items go to the superclass.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);

        } else if (id == R.id.actionFontSize) {
            if (popup == null || !popup.isShowing()) {
                showPopupWindow();
            } else {
                popup.dismiss();
            }
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to all three social logins, which each handle only their own request
        // codes.
        SocialManager.getInstance().getTwitterSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getFacebookSocial().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().getGoogleSocial().onActivityResult(requestCode, resultCode, data);

        // Request code 4 triggers an interstitial on return.
        if (requestCode == 4) {
            showPageAdIfRequired();
        }

        // User has decided to edit my topics and had made some changes
        if (requestCode == 5 && data != null) {
            // Topic changes are broadcast and notifications re-registered only when My Topics is
            // the current tab; the task gets the application context because it may outlive this
            // activity.
            boolean topicsChanged = data.getBooleanExtra("event_topics_changed", false);
            if (topicsChanged && isMyTopicsSelected()) {
                Intent topicsChangedEvent = new Intent();
                topicsChangedEvent.setAction("event_topics_changed");
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(topicsChangedEvent);
                new RegisterNotificationIdTaskV7(this.getApplicationContext()).execute();
            }
        }

    }

    private boolean isMyTopicsSelected() {
        // Compares with the localized My Topics string, so selectedTabName must already be set.
        return selectedTabName.equals(getString(R.string.my_topics));
    }

    private boolean isLaunchedFromLauncher() {
        return SharedPreference.readString("last_activity_paused", "SomeFancyLauncher").equals(getClass()
                .getSimpleName());
    }

    /**
     * Runs once per app version code. The version is saved before the locale check, so when no
     * locales are available the setup is skipped until the next version.
     */
    private void initialDatabaseLocales() {
        int curVer = CommonUtilities.getAppVersion(this);
        if (SharedPreference.readInteger("app_ver_code", 0) == curVer) {
            return;
        }

        SharedPreference.writeInteger("app_ver_code", curVer);

        LogUtils.LOGI(LocaleManager.TAG, "Initializing db locales");

        LocaleManager curMgr = LocaleManager.getInstance();
        if (curMgr.getAvailableLocales().isEmpty()) {
            LogUtils.LOGI(LocaleManager.TAG, "Nothing to initialize");
            return;
        }

        String defaultLang = LocaleManager.getInstance().findDefaultLang();
        // Falls back to English when LocaleManager finds no default language.
        if (TextUtils.isEmpty(defaultLang)) {
            LogUtils.LOGI(LocaleManager.TAG, "No default locale found, setting to en!");
            defaultLang = Locale.ENGLISH.getLanguage();
        }

        // Both the read-news data and the topics tables are initialised with the same default
        // language.
        ItemMetaDataDbAdapter.getInstance(this).initReadNewsLocale(defaultLang);
        TopicDBAdapter.getInstance(this).initTopicsLocale(defaultLang);
    }

    @Override
    public void onNewSession() {
        LogUtils.LOGI("Session", "New Session (internal logic)");
        GrowManager.incSessionCount();
        fetchMassiveInviteConfig();
    }

    @Override
    public List<NativeAdsManager> getManagers() {
        // Holds just the one native ads manager.
        if (adsManagersList == null) {
            adsManagersList = new ArrayList<>();
            adsManagersList.add(nativeAdsmanager);
        }
        return adsManagersList;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void showMassiveInviteDialogIfRequired() {

        if (!MassiveInviteManager.isSupported()) {
            return;
        }

        // check if notification came on
        Intent intent = getIntent();
        // A from_notification extra is handled once and removed. For type 6 the invite card (grow
        // item 3010) is removed and the completed dialog shown; for any other type nothing is
        // shown, but the method still returns before the expiry check.
        Bundle massiveInviteBundle = intent != null ? intent.getExtras() : null;
        if (massiveInviteBundle != null) {
            boolean massiveInviteNotification = massiveInviteBundle.getBoolean("from_notification");
            if (massiveInviteNotification) {
                intent.removeExtra("from_notification");

                // show dialog
                int installsObtained = massiveInviteBundle.getInt("installs_obtained");
                int notificationType = massiveInviteBundle.getInt("type", 0);

                if (notificationType == 6) {
                    // remove the massive invite card. since it won't be required anymore
                    Intent massiveInviteRemoveIntent = new Intent("event_remove_gi");
                    massiveInviteRemoveIntent.putExtra("grow_item_type", 3010);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(massiveInviteRemoveIntent);

                    MassiveInviteCompletedDialog dialog = MassiveInviteCompletedDialog.newInstance(installsObtained);
                    dialog.show(getSupportFragmentManager(), "massive_completed");
                }

                return;
            }
        }

        // check if notification not given out.. but expired
        MassiveInviteManager manager = MassiveInviteManager.getInstance(this);
        MassiveInviteManager.Config inviteConfig = manager.getConfig();
        MassiveInviteManager.Status inviteStatus = manager.getStatus();
        // The expired dialog needs config and status, an expired time window, an unseen flag and
        // no win. The flag is written first, so the dialog appears once; for example 5 required
        // and 3 obtained logs and shows 2 remaining.
        if (inviteConfig != null && inviteStatus != null && manager.hasTimeExpired()) {
            // check if dialog seen for this expired configuration. if yes do not show
            boolean seenExpiredChallenge = SharedPreference.readBoolean("mi_seen_over", false);
            if (!seenExpiredChallenge && !inviteStatus.achievedWinState) {
                SharedPreference.writeBoolean("mi_seen_over", true);
                AnalyticsManager.log("Invite challenge expired", EventParameter.from("Friends already installed",
                        inviteStatus.numInstallsObtained), EventParameter.from("Friends remaining to win",
                        inviteConfig.requiredInstalls - inviteStatus.numInstallsObtained));

                MassiveInviteExpiredDialog dialog = MassiveInviteExpiredDialog.newInstance(inviteConfig
                        .daysGivenToComplete, inviteStatus.numInstallsObtained, inviteConfig.requiredInstalls -
                        inviteStatus.numInstallsObtained);
                dialog.show(getSupportFragmentManager(), "massive_expired");
            }
        }
    }

    /**
     * Perspectives apply only to the All News tab.
     */
    public boolean shouldShowPerspectives() {
        return selectedTabName.equals(getString(R.string.all_news));
    }

    public void showPerspectives() {
        if (perspectiveContainer != null) {
            perspectiveContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hidePerspectives() {
        if (perspectiveContainer != null) {
            perspectiveContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNotificationCountChanged(int notificationCount) {
        if (bottomBar != null) {
            // The badge is set on whichever position holds the notifications tab, since the tab
            // set differs with and without soapbox support.
            int tabPosition = bottomBar.findPositionForTabWithId(R.id.tab_notifications);
            BottomBarTab tab = bottomBar.getTabAtPosition(tabPosition);
            tab.setBadgeCount(notificationCount);
        }
    }

    public int getSelectedPerspective() {
        return selectedPerspective;
    }

    private void initBottomBar() {
        // The tab set depends on soapbox support; All News is always the default tab.
        if (SoapboxManager.isSupported()) {
            bottomBar.setItems(R.xml.bottombar_tabs);
        } else {
            bottomBar.setItems(R.xml.bottombar_tabs_no_soapbox);
        }
        bottomBar.setDefaultTab(R.id.tab_all_news);
    }

    private void initNavigationDrawerView() {
        // Set, not added: this method runs again after a language change.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                AnalyticsManager.log("User opened drawer menu");
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The header image gets the primary color as an overlay tint.
        ViewGroup drawerHeader = (ViewGroup) navigationView.getHeaderView(0);
        UIUtils.getStatusBarHeight(this);
        ImageView headerViewBackground = (ImageView) drawerHeader.findViewById(R.id.profile_bg);
        headerViewBackground.setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.OVERLAY);

        // The menu is cleared before inflating, so calling this again after a language change does
        // not add a second set of items.
        navigationView.getMenu().clear();
        if (UserProfileManager.isSupported()) {
            navigationView.inflateMenu(R.menu.drawer);
        } else {
            navigationView.inflateMenu(R.menu.drawer_no_up);
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawerLayout.closeDrawers();
                int id = item.getItemId();

                // Only a matched item sets a name, so unmatched items are not logged. Returning
                // false leaves no drawer item marked as selected.
                String flurryName = "";
                if (id == R.id.drawer_settings) {
                    onClickMenuActionSettings(item);
                    flurryName = "Settings";
                }

                if (id == R.id.drawer_about_us) {
                    onClickMenuActionAboutUs(item);
                    flurryName = "About us";
                }

                if (id == R.id.drawer_feedback) {
                    onClickMenuActionFeedback(item);
                    flurryName = "Feedback";
                }

                if (id == R.id.drawer_remove_ads){
                    onClickRemoveAds(item);
                    flurryName = "Remove ads";
                }

                if (id == R.id.drawer_badges) {
                    Intent userProfileIntent = CommonUtilities.generateUserProfileIntent(MainActivity.this);
                    userProfileIntent.putExtra("showBadges", true);
                    startActivity(userProfileIntent);
                    flurryName = "Badges";
                }

                if (id == R.id.drawer_reputation) {
                    Intent userProfileIntent = CommonUtilities.generateUserProfileIntent(MainActivity.this);
                    startActivity(userProfileIntent);
                    flurryName = "Reputation";
                }

                if (id == R.id.drawer_rate_app) {
                    onClickMenuActionRate(item);
                    flurryName = "Rate app";
                }

                if (id == R.id.drawer_share_app) {
                    onClickMenuActionShare(item);
                    flurryName = "Share app";
                }

                if (!TextUtils.isEmpty(flurryName)) {
                    AnalyticsManager.log("User opened drawer  menu option", EventParameter.from("Choice", flurryName));
                }

                return false;
            }
        });

        // Shows the drawer icon in the toolbar's home slot, which onOptionsItemSelected turns into
        // opening the drawer.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadUserAvatar() {
        ViewGroup drawerHeader = (ViewGroup) navigationView.getHeaderView(0);
        ImageView imageView = (ImageView) drawerHeader.findViewById(R.id.image_drawer_avatar);
        TextView textView = (TextView) drawerHeader.findViewById(R.id.text_drawer_display_name);

        // A tap on the name or avatar opens the user profile where it is supported; otherwise it
        // shows the login dialog and closes the drawer.
        View.OnClickListener loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserProfileManager.isSupported()){
                    Intent intent = CommonUtilities.generateUserProfileIntent(MainActivity.this);
                    startActivity(intent);
                } else {
                    new CommentLoginDialog().show(getSupportFragmentManager(), "CommentLogin");
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)){
                        drawerLayout.closeDrawers();
                    }
                }
            }
        };
        textView.setOnClickListener(loginClickListener);
        imageView.setOnClickListener(loginClickListener);

        // Only a normal login shows the user's name and avatar; a silent-only login shows the
        // sign-in text and the anonymous avatar.
        if (CommentsManager.isLoggedIn()) {
            textView.setText(CommentsManager.getCurrentDisplayName());
            ImageLoader loader = new ImageLoader(this);
            loader.loadUserAvatar(imageView);
        } else {
            textView.setText(R.string.action_sign_in);
            imageView.setImageResource(R.drawable.anon_avatar_profile);
        }
    }

}
