/*
 * Future combinators built on listener callbacks. addCallback unwraps a finished future into
 * success or failure, transformAsync chains a second future off the first, and wrap mirrors a
 * future into a fresh resolvable one. follow is the shared link that copies one future's outcome
 * into another on the direct executor.
 */
package futures;

import androidx.concurrent.futures.ResolvableFuture;
import concurrent.ListenableResult;
import executors.CameraExecutors;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class FutureUtils {
    public static void addCallback(ListenableResult future, ResultCallback callback, Executor executor) {
        future.addListener(() -> {
            final Object value;
            try {
                value = future.get();
            } catch (ExecutionException e) {
                callback.onFailure(e.getCause());
                return;
            } catch (Throwable e) {
                callback.onFailure(e);
                return;
            }
            // onSuccess runs outside the try, so an exception it throws is not redirected to
            // onFailure.
            callback.onSuccess(value);
        }, executor);
    }

    public static ListenableResult transformAsync(ListenableResult input, AsyncTransform function, Executor executor) {
        final ResolvableFuture result = new ResolvableFuture();
        addCallback(input, new ResultCallback() {
            @Override
            public void onSuccess(Object value) {
                try {
                    // The result completes only when the future from the function does, taking its
                    // value or error.
                    follow(function.apply(value), result);
                } catch (Exception e) {
                    result.setException(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // An input failure skips the function entirely.
                result.setException(error);
            }
        }, executor);
        return result;
    }

    public static ListenableResult wrap(ListenableResult future) {
        final ResolvableFuture result = new ResolvableFuture();
        follow(future, result);
        return result;
    }

    private static void follow(ListenableResult future, ResolvableFuture result) {
        addCallback(future, new ResultCallback() {
            @Override
            public void onSuccess(Object value) {
                result.set(value);
            }

            @Override
            public void onFailure(Throwable error) {
                result.setException(error);
            }
        }, CameraExecutors.directExecutor());
    }
}
