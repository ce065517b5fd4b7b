/*
 * Immutable pairing of a string id with a MutableLiveData; both references are fixed at
 * construction and returned as stored.
 */
package app.dispatch;

import androidx.lifecycle.MutableLiveData;

public class ObserverEntry {
    private final String id;
    private final MutableLiveData liveData;

    public ObserverEntry(String id, MutableLiveData liveData) {
        this.id = id;
        this.liveData = liveData;
    }

    public String entryId() {
        return id;
    }

    public MutableLiveData liveData() {
        return liveData;
    }
}
