/*
 * Tests small helpers: CacheUtil's expiry check, DateTimeUtil's ban text, CommonUtilities' RTL and
 * size conversions, and the title-and-subtitle spannable from UIUtils. The JVM default locale is
 * saved when each test instance is created and restored after every test, because the RTL test
 * changes it.
 */
package com.elnovik.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.format.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void cacheExpiresAfterItsTime() {
        // A key with no stored time counts as expired.
        assertTrue("nothing stored", CacheUtil.isCacheExpired("ads_time", 1000));
        SharedPreference.writeLong("ads_time", System.currentTimeMillis() - 500);
        // 500 ms ago is inside the 1000 ms window, while 1500 ms ago is outside it.
        assertFalse(CacheUtil.isCacheExpired("ads_time", 1000));
        SharedPreference.writeLong("ads_time", System.currentTimeMillis() - 1500);
        assertTrue(CacheUtil.isCacheExpired("ads_time", 1000));
    }

    @Test
    public void banTimeTextUsesTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        // The text rounds down to whole units: 90 minutes gives "1 hour", 3 days plus an hour
        // gives "3 days", and 150 seconds gives "2 minutes".
        assertEquals("1 hour", DateTimeUtil.getBanTime(now + 90 * DateUtils.MINUTE_IN_MILLIS));
        assertEquals("3 days", DateTimeUtil.getBanTime(now + 3 * DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS));
        assertEquals("2 minutes", DateTimeUtil.getBanTime(now + 150 * DateUtils.SECOND_IN_MILLIS));
        assertEquals("an ended ban still reads a minute", "1 minute", DateTimeUtil.getBanTime(now - 5000));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void rtlAndSizeHelpers() {
        Locale.setDefault(new Locale("he"));
        assertTrue(CommonUtilities.isRTL());
        Locale.setDefault(new Locale("ar"));
        assertTrue(CommonUtilities.isRTL());
        Locale.setDefault(Locale.ENGLISH);
        assertFalse(CommonUtilities.isRTL());

        Context context = RuntimeEnvironment.getApplication();
        // The xhdpi qualifier gives a density of 2, so 16 dp is 32 px and 32 px is 16 sp.
        assertEquals(32, CommonUtilities.getSizeInDp(context, 16));
        assertEquals(16f, CommonUtilities.pixelsToSp(context, 32), 0.01f);

        Spannable tab = UIUtils.getTitleSubtitleSpannable("120", "Reputation", true, 1.5f);
        assertEquals("120\nReputation", tab.toString());
        RelativeSizeSpan size = tab.getSpans(0, tab.length(), RelativeSizeSpan.class)[0];
        // The size span covers only the title: it ends at 3, the length of "120", and leaves the
        // subtitle at normal size.
        assertEquals(3, tab.getSpanEnd(size));
        assertEquals(1.5f, size.getSizeChange(), 0f);
    }
}
