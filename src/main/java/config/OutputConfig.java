/*
 * Mutable bundle of crop rectangle, rotation, mirroring, size, target value and pixel format for
 * one output.
 */
package config;

import android.graphics.Rect;
import android.util.Size;

public class OutputConfig {
    public Rect cropRect;
    public int rotationDegrees;
    public boolean mirroring;
    public Size size;
    public int targets;
    public int format;
}
