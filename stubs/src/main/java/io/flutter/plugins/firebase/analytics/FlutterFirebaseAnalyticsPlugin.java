// Stand-in for io.flutter.plugins.firebase.analytics' FlutterFirebaseAnalyticsPlugin.
package io.flutter.plugins.firebase.analytics;

import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.List;

public class FlutterFirebaseAnalyticsPlugin {
    public final List<String> recorded = new ArrayList<>();

    public FlutterFirebaseAnalyticsPlugin() {
    }

    public static void recordValue(FlutterFirebaseAnalyticsPlugin plugin, String value, TaskCompletionSource source) {
        if (source == null) {
            return;
        }
        if (plugin == null) {
            source.setException(new NullPointerException("plugin"));
            return;
        }
        synchronized (plugin.recorded) {
            plugin.recorded.add(value);
        }
        source.setResult(value);
    }
}
