/*
 * Receives each new value pushed by an observable source; PairRunnable calls it on the observer's
 * executor.
 */
package app.dispatch;

public interface StateObserver {
    void onNewData(Object value);
}
