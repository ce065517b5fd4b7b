// Stand-in for io.flutter.plugins.firebase.crashlytics' FlutterFirebaseCrashlyticsPlugin.
package io.flutter.plugins.firebase.crashlytics;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import java.util.Collections;

public class FlutterFirebaseCrashlyticsPlugin {
    public FlutterFirebaseCrashlyticsPlugin() {
    }

    public static void completeWithAppName(FlutterFirebaseCrashlyticsPlugin plugin, TaskCompletionSource source,
            FirebaseApp app) {
        if (source == null) {
            return;
        }
        if (app == null) {
            source.setException(new NullPointerException("app"));
            return;
        }
        source.setResult(Collections.singletonMap("appName", app.getName()));
    }
}
