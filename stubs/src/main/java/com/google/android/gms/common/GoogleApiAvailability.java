// Stand-in for com.google.android.gms.common's GoogleApiAvailability.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    public GoogleApiAvailability() {
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Checks only that the package is installed; the real class also checks its version
            // and whether it is enabled.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
