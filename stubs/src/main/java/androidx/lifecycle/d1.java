// Stand-in for androidx.lifecycle's ViewModelStore.
package androidx.lifecycle;

import java.util.LinkedHashMap;

public class d1 {
    public final LinkedHashMap<String, y0_2> a = new LinkedHashMap<>();
}
