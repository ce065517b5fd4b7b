/*
 * Observable source: observers register with an executor to get pushed values, and fetchData
 * returns a result for the current value.
 */
package app.dispatch;

import concurrent.ListenableResult;
import java.util.concurrent.Executor;

public interface ObservableState {
    void addObserver(Executor executor, StateObserver observer);

    void removeObserver(StateObserver observer);

    ListenableResult fetchData();
}
