// Stand-in for androidx.fragment's animation record.
package androidx.fragment.app;

public class e_2 {
    public AnimationOperation c;
}
