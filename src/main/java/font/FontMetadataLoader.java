/*
 * Loads font bytes from a content provider on an executor and reports the result to a callback.
 * The executor field must be set before load is called; load reads it once under the shared lock
 * and fails at once if it is missing. The read runs on that executor, and exactly one callback
 * method is invoked per load.
 */
package font;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class FontMetadataLoader implements MetadataRepoLoader {
    public final Object lock = new Object();
    public Executor executor;
    private final Context context;
    private final ProviderInfo provider;

    public FontMetadataLoader(Context context, ProviderInfo provider) {
        this.context = context;
        this.provider = provider;
    }

    @Override
    public void load(LoadCallbackAdapter callback) {
        final Executor target;
        // The executor is read under the lock so a value set from another thread under the same
        // lock is seen.
        synchronized (lock) {
            target = executor;
        }
        if (target == null) {
            throw new IllegalStateException("No executor set for loading the font metadata");
        }
        target.execute(() -> {
            final byte[] bytes;
            // The URI is built from the provider's authority alone, with no path.
            final Uri uri = Uri.parse("content://" + provider.authority);
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // openInputStream may return null, which is turned into a not-found failure.
                if (in == null) {
                    throw new FileNotFoundException("No font data at " + uri);
                }
                bytes = in.readAllBytes();
            } catch (Exception e) {
                callback.onFailed(e);
                return;
            }
            // Called outside the try, so an exception from the success callback is not reported as
            // a load failure.
            callback.onLoaded(bytes);
        });
    }
}
