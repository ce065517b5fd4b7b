// Stand-in for io.flutter.plugins.firebase.messaging's FlutterFirebaseMessagingPlugin.
package io.flutter.plugins.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.HashMap;
import java.util.Map;

public class FlutterFirebaseMessagingPlugin {
    public FlutterFirebaseMessagingPlugin() {
    }

    public static void completeWithArguments(FlutterFirebaseMessagingPlugin plugin, Map arguments,
            TaskCompletionSource source) {
        if (source == null) {
            return;
        }
        if (arguments == null) {
            source.setException(new NullPointerException("arguments"));
            return;
        }
        source.setResult(new HashMap(arguments));
    }
}
