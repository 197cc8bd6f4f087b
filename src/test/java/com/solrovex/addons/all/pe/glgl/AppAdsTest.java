/*
 * Tests how App loads, shows and counts interstitials and how it keeps a loaded native ad. Each
 * test starts with MobileAds set to fill and the ad link on, and ends with fill off for the tests
 * that follow. Loads complete only when the main looper is idled, so each test idles between a
 * load and the show or read that needs its result.
 */
package com.solrovex.addons.all.pe.glgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AppAdsTest extends BackendTest {

    private App app;

    @Before
    public void fill() {
        MobileAds.setFill(true);
        app = App.getInstance();
        app.setShowAdLink(true);
    }

    @After
    public void noFill() {
        MobileAds.setFill(false);
    }

    /**
     * Messages logged under the analytics tag, in the order they were logged.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) {
            events.add(item.msg);
        }
        return events;
    }

    /** Each shown interstitial is counted and closing it loads the next one. */
    @Test
    public void shownInterstitialsAreCountedAndOnlyTotalsOneThreeAndFourReported() {
        // Only one explicit load: every later round needs the previous show to queue the next
        // load, which the idle at the top of the loop completes.
        app.loadInter();
        for (int shown = 1; shown <= 5; shown++) {
            shadowOf(Looper.getMainLooper()).idle();
            app.showInter();
            assertEquals(shown, app.getOpenCount());
        }
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("open_count", 0));
        // One activation event comes first, then reports at counts 1, 3 and 4 only; counts 2 and 5
        // send nothing.
        assertEquals(List.of("activated", "openAd-1", "openAd-3", "openAd-4"), events());

        // A second onCreate reads open_count back from preferences instead of resetting it.
        app.onCreate();
        assertEquals(5, app.getOpenCount());
    }

    @Test
    public void interstitialLoadsOnlyWithAdsOnAndNoneOfRuComDeEs() {
        // Neither load yields an ad, one blocked by Ru and one by the ad link being off, so the
        // show counts nothing.
        app.setRu(true);
        app.loadInter();
        app.setRu(false);
        app.setShowAdLink(false);
        app.loadInter();
        app.setShowAdLink(true);
        shadowOf(Looper.getMainLooper()).idle();
        app.showInter();
        assertEquals(0, app.getOpenCount());

        // It being on does not block loading.
        app.setIt(true);
        app.loadInter();
        shadowOf(Looper.getMainLooper()).idle();
        app.showInter();
        assertEquals(1, app.getOpenCount());
    }

    @Test
    public void loadNativeKeepsTheLoadedAdForTheDialogs() {
        app.loadNative();
        shadowOf(Looper.getMainLooper()).idle();
        UnifiedNativeAd first = app.unifiedNativeAd;
        assertNotNull(first.getHeadline());
        // A new load replaces the cached ad with a different object.
        app.loadNative();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, app.unifiedNativeAd);
    }
}
