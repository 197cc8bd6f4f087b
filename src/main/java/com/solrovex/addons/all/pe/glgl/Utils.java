package com.solrovex.addons.all.pe.glgl;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * True when the Play services package is installed on the device.
     */
    public static boolean checkGooglePlayServiceAvailability(Context context) {
        // Only the presence of the package is checked; its version is not.
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
