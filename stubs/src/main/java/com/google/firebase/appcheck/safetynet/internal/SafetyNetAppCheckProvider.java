// Stand-in for com.google.firebase.appcheck.safetynet.internal's SafetyNetAppCheckProvider.
package com.google.firebase.appcheck.safetynet.internal;

import android.content.Context;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.Objects;

public final class SafetyNetAppCheckProvider {
    public static void checkPlayServicesAvailable(GoogleApiAvailability availability, Context context,
            TaskCompletionSource source) {
        if (source == null) {
            return;
        }
        final int status;
        try {
            status = Objects.requireNonNull(availability, "availability")
                    .isGooglePlayServicesAvailable(Objects.requireNonNull(context, "context"));
        } catch (NullPointerException e) {
            source.setException(e);
            return;
        }
        if (status == 0) {
            source.setResult(status);
        } else {
            source.setException(new IllegalStateException("com.google.android.gms unavailable: " + status));
        }
    }
}
