/*
 * State for tap-to-focus and metering: the regions, listeners, completers and timeout futures,
 * plus a request id that TimeoutTask compares against. meteringRectangles turns normalized points
 * into metering rectangles in sensor coordinates.
 */
package camera;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Rational;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import core.CoreHelpers;
import internal.Camera2Device;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class FocusMeteringController {
    public boolean isActive;
    public Camera2Device camera;
    public Rational ratio;
    public FocusResultListener afListener;
    public FocusResultListener aeListener;
    public Completer completer;
    public Completer completer1;
    public ScheduledFuture<?> timeoutFuture;
    public ScheduledFuture<?> aeTimeoutFuture;
    public ScheduledExecutorService scheduler;
    public MeteringRectangle[] afRegions;
    public MeteringRectangle[] aeRegions;
    public MeteringRectangle[] awbRegions;
    public boolean hasAf;
    public boolean hasAe;
    public boolean hasAwb;
    public int retryCount;
    public int requestId;
    public boolean afTriggered;

    public List<MeteringRectangle> meteringRectangles(List<RectF> points, int maxRegions, Rational ratio, Rect sensorRect, int routine) {
        final List<MeteringRectangle> result = new ArrayList<>();
        if (points == null || maxRegions <= 0) {
            return result;
        }
        final int w = sensorRect.width();
        final int h = sensorRect.height();
        int cropW = w;
        int cropH = h;
        // Crops the sensor to the given aspect ratio, centred: a sensor wider than the ratio keeps
        // its full height, otherwise it keeps its full width. For a 4000x3000 sensor at 0,0 and
        // ratio 16/9, 36000 is not above 48000, so the crop is 4000x2250 starting at top 375.
        if ((long) w * ratio.getDenominator() > (long) h * ratio.getNumerator()) {
            cropW = Math.round(h * ratio.floatValue());
        } else {
            cropH = Math.round(w / ratio.floatValue());
        }
        final int left = sensorRect.left + (w - cropW) / 2;
        final int top = sensorRect.top + (h - cropH) / 2;
        // maxRegions caps how many points are examined, so a point rejected below still uses up a
        // slot.
        for (int i = 0; i < points.size() && i < maxRegions; i++) {
            final RectF p = points.get(i);
            // Points are fractions of the crop. In the example above, 0.25 to 0.75 on both axes
            // maps to 1000,938 through 3000,2063.
            final Rect rect = new Rect(left + Math.round(p.left * cropW), top + Math.round(p.top * cropH),
                    left + Math.round(p.right * cropW), top + Math.round(p.bottom * cropH));
            // intersect clips the rectangle to the sensor in place and returns false when the two
            // do not overlap; such rectangles, and any left empty, are skipped.
            if (rect.intersect(sensorRect) && !rect.isEmpty()) {
                result.add(new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX));
            }
        }
        CoreHelpers.debug("FocusMeteringControl", (routine == 1 ? "AF" : routine == 2 ? "AE" : "AWB")
                + " regions: " + result.size());
        return result;
    }

    public void updateAf(boolean start) {
        // Only records whether AF was triggered; nothing else changes.
        afTriggered = start;
    }
}
