/*
 * Drives SplashActivity under Robolectric with a chosen Location answer, then steps the main
 * looper by hand to check when it starts MainAnimActivity and which ad flags App then holds.
 * startSplash sets the answer and builds the activity. It waits until the splash has posted a
 * delayed task, set the link-ad flag or already started an activity, then advances 3900 ms of
 * looper time. Tests that need the splash timer step 200 ms more, so the timer falls between 3900
 * and 4100 ms.
 */
package com.solrovex.addons.all.pe.glgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SplashTest extends BackendTest {

    /**
     * Kept so a test can drive the lifecycle of the latest splash, as the destroy case does.
     */
    private ActivityController<SplashActivity> controller;
    private Activity splash;

    @Before
    public void installServices() {
        installPlayServices();
    }

    /** Starts the splash with the given Location answer and waits for the reply to be read. */
    private void startSplash(String location) throws Exception {
        backend.setLocation(location);
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
        // A non-zero next task time means the splash has posted a delayed task; the other two
        // checks cover answers that set the flag or navigate at once.
        waitFor(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero() || App.getInstance().isShowAdLink()
                || shadowOf(splash).peekNextStartedActivity() != null);
        // Stops short of the timer: the first test sees no main at this point and sees it after
        // 200 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
    }

    private boolean mainOpened() {
        Intent next = shadowOf(splash).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainAnimActivity.class.getName());
    }

    @Test
    public void startOpensMainListWithTheBackendsFirstPage() throws Exception {
        startSplash("https://play.google.com/store/apps/details?id=" + App.getInstance().getPackageName());
        assertFalse(mainOpened());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(mainOpened() && splash.isFinishing());
        assertFalse(App.getInstance().isShowAdLink());

        // getNextStartedActivity consumes the recorded intent, unlike the peek that mainOpened
        // uses.
        Activity main = Robolectric.buildActivity(MainAnimActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        TextView title = list.getChildAt(0).findViewById(R.id.item_title);
        assertEquals("Dragon Mounts", title.getText().toString());
    }

    @Test
    public void noLocationHeaderWaitsForTheTimerWithoutAdFlags() throws Exception {
        startSplash(null);
        assertFalse(mainOpened());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(mainOpened());
        assertFalse(App.getInstance().isShowAdLink());
    }

    @Test
    public void germanLocationOpensMainAsSoonAsTheInterstitialFails() throws Exception {
        startSplash("https://www.google.de/");
        App app = App.getInstance();
        // Main is already open before any extra step, so the German answer does not wait for the
        // timer.
        assertTrue(app.isShowAdLink() && app.isDe() && !app.isCom());
        assertTrue(mainOpened());
    }

    @Test
    public void comLocationTurnsLinkAdsOnAndWaitsForTheTimer() throws Exception {
        startSplash("https://www.google.com/");
        App app = App.getInstance();
        assertTrue(app.isShowAdLink() && app.isCom() && !app.isDe());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(mainOpened());
    }

    @Test
    public void noAnswerOrUnmatchedLocationOpensMainAfterTheTimerUnlessTheSplashIsGone() throws Exception {
        String location = System.getProperty("location.url");
        // Port 1 on loopback normally refuses connections, so the splash gets no answer; finally
        // restores the property before the next start.
        System.setProperty("location.url", "http://127.0.0.1:1/merm");
        try {
            startSplash(null);
        } finally {
            System.setProperty("location.url", location);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(mainOpened());
        shadowOf(splash).clearNextStartedActivities();

        startSplash(null);
        // Destroying the splash before its timer runs must keep it from opening main.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(mainOpened());

        startSplash("https://www.example.org/");
        assertTrue(App.getInstance().isShowAdLink() && !mainOpened());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(mainOpened());
    }
}
