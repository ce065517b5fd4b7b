/*
 * Mutable state for a camera provider: the camera instance and context, init and shutdown futures,
 * a lock object, and collections of lifecycle cameras and use-case groups. The collections are a
 * plain HashMap and ArrayList, so concurrent access needs outside locking, for example on lock.
 */
package provider;

import android.content.Context;
import camera.CameraXInstance;
import concurrent.ListenableResult;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraProvider {
    public CameraXInstance cameraX;
    public Context context;
    public final Object lock = new Object();
    public ListenableResult initFuture;
    public ListenableResult shutdownFuture;
    public final HashMap<Object, Object> lifecycleCameras = new HashMap<>();
    public final ArrayList<Object> useCaseGroups = new ArrayList<>();
}
