// Stand-in for androidx.fragment's FragmentStateManager, which holds a fragment.
package androidx.fragment.app;

public class FragmentStateManager {
    public TransitionFragment fragment;
}
