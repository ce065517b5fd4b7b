// Stand-in for androidx.fragment's animation controller.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class AnimationController {
    public final List<e_2> running = new ArrayList<>();

    public void c(e_2 record) {
        running.remove(record);
    }
}
