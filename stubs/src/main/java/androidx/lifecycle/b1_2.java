// Stand-in for androidx.lifecycle's ViewModelProvider.Factory.
package androidx.lifecycle;

import extras.Extras;

public interface b1_2 {
    y0_2 a(Class modelClass);

    default y0_2 b(Class modelClass, Extras extras) {
        return a(modelClass);
    }
}
