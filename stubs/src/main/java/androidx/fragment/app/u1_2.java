// Stand-in for androidx.fragment's fragment-transition implementation holder.
package androidx.fragment.app;

public final class u1_2 {
    public static final u1_2 a = new u1_2();
}
