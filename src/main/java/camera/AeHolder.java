/*
 * Holds auto-exposure state: an active flag, camera references, the current ExposureRequest and a
 * LiveData that publishes updates.
 */
package camera;

import control.ExposureRequest;
import internal.Camera2Device;

public class AeHolder {
    public boolean isActive;
    public Camera2Device controller;
    public Camera2Device camera;
    public ExposureRequest lock = new ExposureRequest();
    public final androidx.lifecycle.MutableLiveData publishedState = new androidx.lifecycle.MutableLiveData();

    /**
     * setValue must be called on the main thread.
     */
    public void updateState(ExposureRequest state) {
        publishedState.setValue(state);
    }
}
