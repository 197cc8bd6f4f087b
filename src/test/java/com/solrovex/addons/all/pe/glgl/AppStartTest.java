/*
 * Checks that the App builds its database and Retrofit API. It also checks that the splash screen
 * finishes at once and starts nothing when Play services are not installed, since
 * installPlayServices is never called here.
 */
package com.solrovex.addons.all.pe.glgl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends BackendTest {

    @Test
    public void appStartsAndSplashWithoutPlayServicesOpensNothing() {
        App app = App.getInstance();
        assertNotNull(app.getDatabase());
        assertNotNull(App.getRetrofitApi());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
