// Stand-in for androidx.fragment's transition effect, which knows whether it runs for a pop.
package androidx.fragment.app;

public class TransitionEffect {
    public boolean isPop;
}
