package com.solrovex.addons.all.pe.glgl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;


import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the backend stand-in once and points the app's two addresses at it, before any App
 * is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Static, so the server starts once and every subclass shares it.
        if (backend == null) {
            backend = new BackendServer(new File("stubs/mods.json"));
            String base = backend.start();
            System.setProperty("backend.url", base);
            // Both addresses point at the same server; location.url adds the /merm path.
            System.setProperty("location.url", base + "/merm");
        }
    }

    /**
     * Robolectric's package manager starts with no packages; this makes the Play services check
     * pass.
     */
    static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets Retrofit's background threads deliver their answers between idles.
            Thread.sleep(10);
        }
        // Fails with the condition's last value once the rounds run out.
        assertTrue(condition.call());
    }
}
