// Stand-in for androidx.fragment's Fragment with an enter-transition callback.
package androidx.fragment.app;

public class TransitionFragment {
    public Object enterTransitionCallback;

    public Object getEnterTransitionCallback() {
        return enterTransitionCallback;
    }
}
