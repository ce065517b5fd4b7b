/*
 * Mutable lists of rectangles for the af, ae and awb points, plus an auto-cancel duration.
 */
package core;

import android.graphics.RectF;
import java.util.List;

public class MeteringPoints {
    public List<RectF> afPoints;
    public List<RectF> aePoints;
    public List<RectF> awbPoints;
    public long autoCancelDuration;
}
