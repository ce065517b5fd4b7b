// Stand-in for androidx.fragment's transaction record.
package androidx.fragment.app;

public class n_2 {
    public boolean o;
}
