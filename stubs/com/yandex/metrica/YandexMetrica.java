// Stand-in for the AppMetrica SDK (its server can't be had here): each reported event is written
// to the log under the tag "AppMetrica".
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i("AppMetrica", "activated");
    }

    /**
     * Does nothing here. The real SDK reports activity lifecycle events.
     */
    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName) {
        Log.i("AppMetrica", eventName);
    }
}
