/*
 * Finds an installed content provider that answers the emoji-font load action and belongs to a
 * system app, then wraps it in a metadata loader. The first qualifying provider in the query order
 * wins; when none qualifies, null is returned.
 */
package core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import font.FontMetadataLoader;

public final class Utils {
    public static FontProviderMatch findFontProvider(Context context) {
        final Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            final ProviderInfo provider = info.providerInfo;
            // Providers lacking application info or not flagged as system apps are skipped.
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new FontProviderMatch(new FontMetadataLoader(context, provider));
            }
        }
        return null;
    }
}
