/*
 * Tests interstitial loading through NFAInterstitialManager directly and through the app's
 * MainActivity. Outcomes are read back from cap counters: the asserts treat a CapLimiter on the
 * unit with limit N as reporting hasReachedCap once N impressions are recorded. Building limiters
 * with limits of 1, 2 and 3 therefore tells how many ads were shown. Each test starts and stops
 * its own StubServer. The preference values and SDK fill flags set before init or launch decide
 * which networks fill, and the MainActivity tests close the app in finally so a failed assert
 * still tears it down.
 */
package com.elnovik.nfa.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elnovik.MainActivity;
import com.elnovik.Start;
import com.elnovik.nfa.AdsTest;
import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.CapLimiter;
import com.elnovik.server.NewsApi;
import com.elnovik.server.StubServer;
import com.elnovik.social.UserProfileManager;
import com.elnovik.utilities.SharedPreference;
import com.google.android.gms.ads.InterstitialAd;
import com.hyperadx.lib.sdk.interstitialads.HADInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NFAInterstitialManagerTest {

    /**
     * The ad unit shared by the manager and the limiters the tests build, so the limiters read the
     * same impression counts.
     */
    private static final String UNIT = "/6499/elnovik/interstitial";

    @Test
    public void waterfallShowsLoadedAdsUpToTheAdUnitCap() throws Exception {
        StubServer server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        SharedPreference.writeString("dfp_interstitial_unit_id", UNIT);
        // The first network does not fill; the second does.
        com.facebook.ads.AdBase.sFill = false;
        InterstitialAd.sFill = true;
        // This limiter only reads the shared count, so building it before init does not change
        // what the manager records.
        CapLimiter unitCap = new CapLimiter(UNIT, new CapLimit(1, 24));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        NFAInterstitialManager manager = new NFAInterstitialManager(activity);
        manager.init(true);
        // A load in under three seconds is shown at once, and counts against the unit's cap.
        AdsTest.idleUntil(unitCap::hasReachedCap);
        assertTrue(unitCap.hasReachedCap());

        // The config caps the unit at two impressions.
        CapLimiter configCap = new CapLimiter(UNIT, new CapLimit(2, 24));
        manager.requestAd();
        AdsTest.idleUntil(configCap::hasReachedCap);
        assertTrue(configCap.hasReachedCap());

        // At the cap nothing more is requested or shown.
        manager.requestAd();
        shadowOf(Looper.getMainLooper()).idle();
        manager.showAd(false);
        // A limit of 3 not being reached shows that neither the request nor the show call at the
        // cap added an impression.
        assertFalse(new CapLimiter(UNIT, new CapLimit(3, 24)).hasReachedCap());
        // The manager is destroyed before the server stops, so no late request goes to a closed
        // server.
        manager.onDestroy();
        server.stop();
    }

    @Test
    public void aFreshConfigStopsTheCachedWaterfallSoOneAdShows() throws Exception {
        StubServer server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        SharedPreference.writeString("dfp_interstitial_unit_id", UNIT);
        // An expired cache whose Hyper network has no cap; the server's config caps the ad unit at two.
        SharedPreference.writeString("NFA_interstitial", "{\"networks\":[{\"name\":\"Hyper\",\"priority\":1,\"customFields\":{}}]}");
        HADInterstitialAd.sFill = true;
        com.facebook.ads.AdBase.sFill = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NFAInterstitialManager manager = new NFAInterstitialManager(activity);
        manager.init(true);
        // The server's config is on its way to the main thread before the cached unit's load is handled.
        for (int i = 0; i < 250 && SharedPreference.readLong("NFA_interstitial_EXP", 0L) == 0L; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        AdsTest.idleUntil(new CapLimiter(UNIT, new CapLimit(1, 24))::hasReachedCap);
        shadowOf(Looper.getMainLooper()).idle();
        // Hyper and Facebook could both fill, but limit 2 is not reached: only one ad was shown
        // once the fresh config arrived.
        assertFalse(new CapLimiter(UNIT, new CapLimit(2, 24)).hasReachedCap());
        manager.onDestroy();
        server.stop();
    }

    private static InterstitialLoader loader(MainActivity activity) {
        // Reads MainActivity's private interstitialManager field by reflection; it is typed as
        // InterstitialLoader, so one helper serves both the NFA and the DFP loaders.
        return ReflectionHelpers.getField(activity, "interstitialManager");
    }

    @Test
    public void theAppConfigStartsTheWaterfallAndItsFreshConfigReplacesTheCachedOne() throws Exception {
        StubServer server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        // An expired cache of the unit's config, then the server's.
        SharedPreference.writeString("NFA_interstitial", "{\"networks\":[{\"name\":\"Facebook\",\"priority\":1,\"customFields\":{}}]}");
        com.facebook.ads.AdBase.sFill = false;
        InterstitialAd.sFill = true;
        // The finally block closes the launched app and stops the server even when an assert
        // fails.
        try {
            MainActivity activity = Start.launch();
            CapLimiter unitCap = new CapLimiter(UNIT, new CapLimit(1, 24));
            AdsTest.idleUntil(unitCap::hasReachedCap);
            assertTrue(unitCap.hasReachedCap());
            // The cached config lists one network, so a list of 4 shows the loader now holds the
            // server's config instead.
            assertEquals(4, ReflectionHelpers.<List<?>>getField(loader(activity), "mList").size());
        } finally {
            Start.close();
            server.stop();
        }
    }

    @Test
    public void aConfigWithDfpRunsTheDfpLoaderWhosePageAdShowsOnReturns() throws Exception {
        StubServer server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        // Changes the shared NewsApi.config before launch, so the app reads useDFP as true and the
        // user profile as disabled.
        NewsApi.config.getAsJsonObject("appConfig").addProperty("useDFP", true);
        NewsApi.config.getAsJsonObject("appConfig").addProperty("userProfileEnabled", false);
        InterstitialAd.sFill = true;
        try {
            MainActivity activity = Start.launch();
            // The loader field changes type only after the app config arrives, so this polls for
            // it instead of checking once.
            AdsTest.idleUntil(() -> loader(activity) instanceof DFPInterstitialManager);
            assertTrue(loader(activity) instanceof DFPInterstitialManager);
            assertFalse(UserProfileManager.isSupported());
            // The DFP network has no ad unit of its own.
            CapLimiter shown = new CapLimiter(null, "Admob", new CapLimit(1, 24));

            // The feed opens the article for the page ad's result, which shows it on return.
            Start.feed(activity).performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult article = shadowOf(activity).getNextStartedActivityForResult();
            // The article is started for a result with request code 4; returning RESULT_OK through
            // receiveResult is what shows the page ad.
            assertEquals(4, article.requestCode);
            shadowOf(activity).receiveResult(article.intent, Activity.RESULT_OK, null);
            assertTrue(shown.hasReachedCap());

            // Back from the launcher: the next ad shows.
            shadowOf(Looper.getMainLooper()).idle();
            // Pausing and resuming the first launched activity controller stands for a return from
            // the launcher; the pause records "MainActivity" as the last paused activity.
            Start.LAUNCHED.get(0).pause().resume();
            assertEquals("MainActivity", SharedPreference.readString("last_activity_paused", ""));
            assertTrue(new CapLimiter(null, "Admob", new CapLimit(2, 24)).hasReachedCap());
        } finally {
            Start.close();
            server.stop();
        }
    }
}
