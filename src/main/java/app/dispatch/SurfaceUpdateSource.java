/*
 * Keeps UpdateListeners in a list that preserves registration order and allows duplicates.
 */
package app.dispatch;

import java.util.ArrayList;
import recorder.UpdateListener;

public class SurfaceUpdateSource {
    public final ArrayList<UpdateListener> listeners = new ArrayList<>();
}
