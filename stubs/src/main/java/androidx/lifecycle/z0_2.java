// Stand-in for androidx.lifecycle's ViewModelProvider view-model key (a CreationExtras.Key).
package androidx.lifecycle;

public final class z0_2 {
    public static final z0_2 b = new z0_2();
}
