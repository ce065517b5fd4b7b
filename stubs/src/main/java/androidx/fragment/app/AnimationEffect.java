// Stand-in for androidx.fragment's animation effect of an operation.
package androidx.fragment.app;

public class AnimationEffect {
    public AnimationOperation operation;
}
