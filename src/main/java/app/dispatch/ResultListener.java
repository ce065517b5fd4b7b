/*
 * Callback that receives either a result list or the error that prevented one.
 */
package app.dispatch;

import java.util.List;

public interface ResultListener {
    void onResult(List result);

    void onError(Throwable error);
}
