// Stand-in for androidx.fragment's animation controller.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class AnimationController {
    public final List<AnimationEffect> running = new ArrayList<>();

    public void completeEffect(AnimationEffect effect) {
        running.remove(effect);
    }
}
