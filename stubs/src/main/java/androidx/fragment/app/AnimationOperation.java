// Stand-in for androidx.fragment's operation that owns running animations.
package androidx.fragment.app;

public class AnimationOperation {
    public AnimationController controller;
}
