package app.dispatch;

import androidx.lifecycle.e0_2;

public class ObserverEntry {
    private final String id;
    private final e0_2 liveData;

    public ObserverEntry(String id, e0_2 liveData) {
        this.id = id;
        this.liveData = liveData;
    }

    public String entryId() {
        return id;
    }

    public e0_2 liveData() {
        return liveData;
    }
}
