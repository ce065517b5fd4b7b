package processing;

import android.view.Surface;
import androidx.concurrent.futures.p_2;
import concurrent.ListenableResult;

public class SettableSurface {
    private final p_2 future = new p_2();

    public ListenableResult getSurface() {
        return future;
    }

    public void setSurface(Surface surface) {
        future.set(surface);
    }

    public void cancel() {
        future.cancel(false);
    }
}
