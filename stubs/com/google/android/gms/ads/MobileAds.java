// Stand-in for Google Mobile Ads (no ad network here). Every load answers "no fill" on the main
// looper; only a test's own call to setFill(true) makes loads succeed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    private static boolean fill;

    /**
     * Does nothing here, unlike the real SDK, which starts initializing.
     */
    public static void initialize(Context context) {
    }

    /** For tests only: true makes every later load succeed, false answers "no fill" again. */
    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }

    static void answer(final Runnable loaded, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    loaded.run();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
