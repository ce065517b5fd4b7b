// Stand-in for androidx.fragment's fragment state.
package androidx.fragment.app;

public class g2_2 {
    public TransitionFragment c;
}
