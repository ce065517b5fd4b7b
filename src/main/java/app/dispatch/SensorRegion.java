/*
 * Immutable wrapper around the sensor active-array Rect. It copies on construction and on every
 * read, so callers cannot alter the stored bounds.
 */
package app.dispatch;

import android.graphics.Rect;

public final class SensorRegion {
    private final Rect activeArray;

    public SensorRegion(Rect activeArray) {
        this.activeArray = new Rect(activeArray);
    }

    public Rect rect() {
        return new Rect(activeArray);
    }
}
