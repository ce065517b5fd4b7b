/*
 * Geometry helpers that convert between sizes and rectangles, swap dimensions for quarter turns,
 * compare aspect ratios and build a matrix mapping one rectangle onto another. That matrix is
 * composed through a normalized square from -1 to 1, so flipping and rotation pivot on the
 * rectangle's centre.
 */
package core;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

public final class TransformUtils {
    private static final RectF NORMALIZED = new RectF(-1, -1, 1, 1);

    public static RectF sizeToRectF(Size size) {
        return new RectF(0, 0, size.getWidth(), size.getHeight());
    }

    public static Size rectToSize(Rect rect) {
        return new Size(rect.width(), rect.height());
    }

    public static Size rotateSize(Size size, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation degrees: " + rotationDegrees);
        }
        // Negative angles are normalized too: -90 gives (-90 + 360) % 360 = 270, so the size is
        // swapped.
        final int r = (rotationDegrees % 360 + 360) % 360;
        return r == 90 || r == 270 ? new Size(size.getHeight(), size.getWidth()) : size;
    }

    public static boolean isAspectRatioMatching(Size a, Size b) {
        // Scales b's ratio to a's width and allows one pixel of rounding slack; 1920x1080 against
        // 16x9 computes 1920 * 9 / 16 = 1080, a difference of 0.
        return Math.abs(a.getHeight() - (float) a.getWidth() * b.getHeight() / b.getWidth()) <= 1;
    }

    public static Matrix getRectToRect(RectF source, RectF target, int rotationDegrees, boolean mirroring) {
        final Matrix matrix = new Matrix();
        // Mapping the source into the normalized square first puts its centre at the origin, where
        // the later flip and rotation pivot.
        matrix.setRectToRect(source, NORMALIZED, Matrix.ScaleToFit.FILL);
        if (mirroring) {
            // Mirroring comes before rotation, so the flip is horizontal in the source
            // orientation.
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(rotationDegrees);
        final Matrix toTarget = new Matrix();
        toTarget.setRectToRect(NORMALIZED, target, Matrix.ScaleToFit.FILL);
        // Last, the normalized square is stretched onto the target; FILL does not keep aspect
        // ratio.
        matrix.postConcat(toTarget);
        return matrix;
    }
}
