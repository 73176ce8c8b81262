package com.elnovik.nfa.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elnovik.nfa.AdsTest;
import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.CapLimiter;
import com.elnovik.server.StubServer;
import com.elnovik.utilities.SharedPreference;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NFAInterstitialManagerTest {

    private static final String UNIT = "/6499/elnovik/interstitial";

    @Test
    public void waterfallShowsLoadedAdsUpToTheAdUnitCap() throws Exception {
        StubServer server = new StubServer(0);
        SharedPreference.writeString("server_url", server.getUrl());
        SharedPreference.writeString("dfp_interstitial_unit_id", UNIT);
        // The first network does not fill; the second does.
        com.facebook.ads.AdBase.sFill = false;
        InterstitialAd.sFill = true;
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
        assertFalse(new CapLimiter(UNIT, new CapLimit(3, 24)).hasReachedCap());
        manager.onDestroy();
        server.stop();
    }
}
