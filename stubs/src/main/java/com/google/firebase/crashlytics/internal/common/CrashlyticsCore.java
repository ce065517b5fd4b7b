// Stand-in for com.google.firebase.crashlytics.internal.common's CrashlyticsCore.
package com.google.firebase.crashlytics.internal.common;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsCore {
    public final List<Map.Entry<Throwable, Map>> nonFatalReports = new ArrayList<>();

    public CrashlyticsCore() {
    }

    public static void recordNonFatal(CrashlyticsCore core, Throwable error, Map attributes) {
        if (core == null) {
            return;
        }
        final Map copy = attributes == null ? new HashMap() : new HashMap(attributes);
        synchronized (core.nonFatalReports) {
            core.nonFatalReports.add(new AbstractMap.SimpleImmutableEntry<>(error, copy));
        }
    }
}
