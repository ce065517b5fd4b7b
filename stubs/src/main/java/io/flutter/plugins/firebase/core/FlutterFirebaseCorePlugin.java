// Stand-in for io.flutter.plugins.firebase.core's FlutterFirebaseCorePlugin.
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import java.util.Collections;

public class FlutterFirebaseCorePlugin {
    public FlutterFirebaseCorePlugin() {
    }

    public static void completeWithAppName(FlutterFirebaseCorePlugin plugin, FirebaseApp app,
            TaskCompletionSource source) {
        if (source == null) {
            return;
        }
        if (app == null) {
            source.setException(new NullPointerException("app"));
            return;
        }
        source.setResult(Collections.singletonMap("name", app.getName()));
    }
}
