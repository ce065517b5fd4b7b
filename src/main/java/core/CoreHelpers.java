/*
 * Static helpers for logging, byte-wise XOR of arrays and building a future from a callback-style
 * resolver. Logging forwards to the platform log, the XOR methods check bounds before allocating a
 * result, and getFuture wires a completer to a future that the resolver then completes.
 */
package core;

import android.util.Log;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;
import androidx.concurrent.futures.CallbackToFutureAdapter.SafeFuture;
import androidx.concurrent.futures.ResolvableFuture;
import concurrent.ListenableResult;

public final class CoreHelpers {
    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warnWithCause(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Reports whether debug output is enabled for this tag, so callers can skip building costly
     * messages when it is not.
     */
    public static boolean isDebugEnabled(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public static byte[] xor(byte[] x, byte[] y) {
        // Whole-array XOR needs equal lengths, e.g. two 16-byte arrays give a 16-byte result;
        // differing lengths throw before any work is done.
        if (x.length != y.length) {
            throw new IllegalArgumentException("The lengths of x and y should match.");
        }
        return xorRange(x, 0, y, 0, x.length);
    }

    public static byte[] xorRange(byte[] x, int xOffset, byte[] y, int yOffset, int length) {
        // The subtraction form avoids the int overflow that offset plus length could hit; with x
        // of length 10 and length 6, offset 4 passes while offset 5 throws.
        if (length < 0 || x.length - length < xOffset || y.length - length < yOffset) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        // The result is always a new array, and neither input is written to.
        final byte[] res = new byte[length];
        for (int i = 0; i < length; i++) {
            res[i] = (byte) (x[i + xOffset] ^ y[i + yOffset]);
        }
        return res;
    }

    public static ListenableResult getFuture(Resolver resolver) {
        final Completer completer = new Completer();
        // The completer gets its own cancellation future and a link to the returned future before
        // the resolver ever sees it.
        completer.cancellationFuture = new ResolvableFuture();
        final SafeFuture future = new SafeFuture(completer);
        completer.future = future;
        // The resolver's class is a default tag, replaced by whatever attachCompleter returns.
        completer.tag = resolver.getClass();
        try {
            completer.tag = resolver.attachCompleter(completer);
        } catch (Exception e) {
            future.setException(e);
        }
        return future;
    }
}
