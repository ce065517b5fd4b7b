package core;

import android.graphics.RectF;
import java.util.List;

public class MeteringPoints {
    public List<RectF> firstPoints;
    public List<RectF> secondPoints;
    public List<RectF> thirdPoints;
    public long autoCancelDuration;
}
