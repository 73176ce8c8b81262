/*
 * Tests the native-ad pipeline under Robolectric. It covers ConfigFetcher loading a config from
 * the cache and then from the server, NFADelegate stepping through its network waterfall, and
 * NativeAdsManager filling ad consumers. setUp starts a StubServer, points the "server_url"
 * preference at it and stores the ad unit ids the fetcher reads; tearDown stops the server. Every
 * fetcher callback lands in the shared fetched list and errors counter. The fetch helper polls
 * these while idling the main looper, so answers posted to the main thread arrive before the
 * asserts run. Neither record is reset within a test, so each later expected count includes the
 * earlier answers.
 */
package com.elnovik.nfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elnovik.server.StubServer;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.google.gson.Gson;
import com.sharethrough.sdk.Sharethrough;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every config handed to onFetched, in arrival order; its size counts all answers since the
     * test began.
     */
    private final List<NFAResponse> fetched = new ArrayList<>();
    /**
     * Incremented once per onError and never reset inside a test, so expected totals add up across
     * the fetches.
     */
    private int errors;
    /**
     * One listener shared by every fetch, so cache answers and server answers land in the same two
     * records.
     */
    private final ConfigFetcher.onConfigFetchedListener listener = new ConfigFetcher.onConfigFetchedListener() {
        @Override
        public void onFetched(NFAResponse nfaResponse) {
            fetched.add(nfaResponse);
        }

        @Override
        public void onError() {
            errors++;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        SharedPreference.writeString("dfp_native_unit_id", "/6499/elnovik/native");
        SharedPreference.writeString("dfp_comments_unit_id", "/6499/elnovik/comments");
        // Both ad classes are set to fill at the start of each test; a test clears one flag when
        // it needs that network to fail.
        com.facebook.ads.AdBase.sFill = true;
        Sharethrough.sFill = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until done, or about five seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps before idling, so background work can post to the looper first. The
        // condition is checked before every round, so a condition that already holds returns at
        // once. A timeout just falls through without failing, which leaves the caller to assert.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void fetch(int adType, int expected) throws InterruptedException {
        new ConfigFetcher(context).fetchConfig(adType, listener);
        // Counts both outcomes toward the target, because one fetch can answer twice (expired
        // cache, then server) or answer with an error instead.
        idleUntil(() -> fetched.size() + errors >= expected);
        // The extra wait and idle give an unexpected surplus callback time to land, so the size
        // asserts that follow catch one answer too many instead of passing before it arrives.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configComesFromCacheFirstAndIsRefreshedWhenExpired() throws Exception {
        // No cache exists yet, so only the server answers and the config is stored.
        fetch(ConfigFetcher.NATIVE, 1);
        // The server leaves out the tablet-only network; the networks come sorted by priority.
        assertEquals(1, fetched.size());
        List<Network> networks = fetched.get(0).getNetworks();
        assertEquals(2, networks.size());
        assertEquals("Facebook", networks.get(0).getNetworkName());
        assertEquals("/6499/elnovik/native", networks.get(0).getAdUnit());
        assertEquals(30, fetched.get(0).getCapLimit().getImpressions());

        // A fresh cache answers at once and alone.
        fetch(ConfigFetcher.NATIVE, 2);
        // The total goes from 1 to 2, not 3, which shows the server was not asked again.
        assertEquals(2, fetched.size());

        // An expired cache answers, then the server's config follows.
        SharedPreference.writeLong("NFA_feed_EXP", 1);
        // Expects 4: the earlier 2, plus the stale cache answer, plus the server's fresh one.
        fetch(ConfigFetcher.NATIVE, 4);
        assertEquals(4, fetched.size());
        assertTrue(SharedPreference.readLong("NFA_feed_EXP", 0) > 1);
        assertEquals(0, errors);
    }

    @Test
    public void badConfigFallsBackToCacheAndErrsWithoutOne() throws Exception {
        // The server has no config for this unit, so it can only answer empty.
        SharedPreference.writeString("dfp_comments_unit_id", "/6499/unknown");
        // Priorities run opposite to list order, so a correctly sorted answer puts Facebook
        // (priority 1) first and Sharethrough second.
        SharedPreference.writeString("NFA_comments", "{\"networks\":[{\"name\":\"Sharethrough\",\"priority\":2},{\"name\":\"Facebook\",\"priority\":1}]}");
        // No expiry key is stored for comments, so the cache counts as expired. Both answers come
        // from the cache: one at once, one after the empty server reply.
        fetch(ConfigFetcher.COMMENTS, 2);
        // The expired cache answers first, and again when the server has no config for the unit:
        // sorted, its networks tagged with the unit, as a fresh config is.
        assertEquals(2, fetched.size());
        for (NFAResponse cached : fetched) {
            assertEquals("Facebook", cached.getNetworks().get(0).getNetworkName());
            assertEquals("/6499/unknown", cached.getNetworks().get(1).getAdUnit());
        }
        // The server's empty answer leaves the cache as it was, still expired.
        assertTrue(SharedPreference.readString("NFA_comments", "").contains("Sharethrough"));
        // A value of 0 shows the expiry key was never written, so the next fetch still treats the
        // cache as stale.
        assertEquals(0, SharedPreference.readLong("NFA_comments_EXP", 0));

        // A cache with no networks gives no cached answer. The server is also empty, so this fetch
        // ends in one error and fetched stays at 2.
        SharedPreference.writeString("NFA_comments", "{\"networks\":[]}");
        fetch(ConfigFetcher.COMMENTS, 3);
        assertEquals(2, fetched.size());
        assertEquals(1, errors);

        // No ad unit: an error at once, with no request.
        SharedPreference.writeString("dfp_comments_unit_id", "");
        // With an empty unit id, onError fires during the call itself, so the count is checked
        // without idling.
        new ConfigFetcher(context).fetchConfig(ConfigFetcher.COMMENTS, listener);
        assertEquals(2, errors);
    }

    @Test
    public void delegateMovesToTheNextNetworkAfterItsRetries() {
        NFAResponse response = new Gson().fromJson("{\"networks\":[{\"name\":\"Facebook\",\"priority\":1},"
                + "{\"name\":\"Sharethrough\",\"priority\":2},{\"name\":\"Flurry\",\"priority\":3}]}", NFAResponse.class);
        // The delegate reads the networks in priority order, so index 0 is Facebook and index 2 is
        // Flurry.
        NFADelegate delegate = new NFADelegate(context, response, ConfigFetcher.NATIVE, null);
        Network first = delegate.getNetworksAt(0);
        Network last = delegate.getNetworksAt(2);
        // The first argument is a retry count: up to RETRIES_PER_NETWORK the current network is
        // kept, and one more retry moves to the next.
        assertSame(first, delegate.getNextNetwork(0, first));
        assertSame(first, delegate.getNextNetwork(NFADelegate.RETRIES_PER_NETWORK, first));
        assertSame(delegate.getNetworksAt(1), delegate.getNextNetwork(NFADelegate.RETRIES_PER_NETWORK + 1, first));
        // After the last network the waterfall starts over.
        assertSame(first, delegate.getNextNetwork(NFADelegate.RETRIES_PER_NETWORK + 1, last));
        // An index past the last network gives null rather than throwing.
        assertEquals(null, delegate.getNetworksAt(3));
        // The best priority is the lowest number (1) and the max is the highest (3), taken from
        // the three networks above.
        assertEquals(1, delegate.getBestPriority());
        assertEquals(3, delegate.getMaxNetworkPriority());
        assertFalse(delegate.hasReachedAdUnitCapLimit());
    }

    @Test
    public void consumersGetTheirMissingAdsFilled() throws Exception {
        // The first network does not fill: after its retries the next one does.
        com.facebook.ads.AdBase.sFill = false;
        // The manager is built for the item-view ad type, and that type is carried onto the ads it
        // fills, as the assert below checks.
        NativeAdsManager manager = new NativeAdsManager(context, ConfigFetcher.ITEM_VIEW);
        manager.setCanShowAds(true);
        DetailedAdConsumerV2 detailed = new DetailedAdConsumerV2(manager);
        detailed.setVisible(true);
        manager.setActiveConsumer(detailed);
        assertEquals(1, detailed.missingAdsCount());
        // Facebook fails, so the ad only loads after the delegate exhausts its retries and moves
        // on to Sharethrough.
        idleUntil(detailed::isLoaded);
        assertEquals(0, detailed.missingAdsCount());
        assertTrue(detailed.getAd().getRealAd() instanceof Sharethrough);
        assertEquals(ConfigFetcher.ITEM_VIEW, detailed.getAd().getAdType());

        // Comments: one ad after every five comments that are there.
        CommentsAdConsumer comments = new CommentsAdConsumer(manager);
        comments.setVisible(true);
        // Twelve placeholder items with one ad after every five gives two missing ads, at list
        // positions 5 and 11.
        comments.onDataCountChanged(Arrays.asList(new Object[12]));
        assertEquals(2, comments.missingAdsCount());
        manager.setActiveConsumer(comments);
        idleUntil(() -> comments.missingAdsCount() == 0);
        assertEquals(2, comments.getFilledAdsCount());
        // Position 5 follows items 0 to 4. Items 5 to 9 then sit at positions 6 to 10, which puts
        // the second ad at 11.
        assertTrue(comments.isAdPosition(5));
        assertTrue(comments.isAdPosition(11));
        assertFalse(comments.isAdPosition(6));
        // getAdPosition gives the ad's index among the ads (11 is the second ad, so 1) and -1 for
        // a content row.
        assertEquals(1, comments.getAdPosition(11));
        assertEquals(-1, comments.getAdPosition(10));
        // getRealPosition subtracts the ads before a row: 6 minus one ad gives item 5, and 12
        // minus two ads gives item 10.
        assertEquals(5, comments.getRealPosition(6));
        assertEquals(10, comments.getRealPosition(12));

        // No ads may be shown: nothing is filled.
        DetailedAdConsumerV2 hidden = new DetailedAdConsumerV2(manager);
        // Ads are disabled before the fill, so the consumer keeps its one missing slot even though
        // fillConsumer is called directly.
        manager.setCanShowAds(false);
        manager.fillConsumer(hidden);
        assertEquals(1, hidden.missingAdsCount());
    }
}
