// Stand-in for androidx.lifecycle's MutableLiveData.
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

public class MutableLiveData {
    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();
    private volatile Object value;
    private volatile boolean set;

    public MutableLiveData() {
    }

    public Object getValue() {
        return value;
    }

    /**
     * Any thread works here; LiveData's setValue throws IllegalStateException off the main thread.
     */
    public void setValue(Object value) {
        this.value = value;
        set = true;
        for (Observer observer : observers) {
            observer.onChanged(value);
        }
    }

    public void observeForever(Observer observer) {
        if (observers.addIfAbsent(observer) && set) {
            observer.onChanged(value);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }
}
