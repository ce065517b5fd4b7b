// Stand-in for androidx.lifecycle's SavedStateViewModelFactory.
package androidx.lifecycle;

import savedstate.StateRegistry;

public class w0_2 implements b1_2 {
    public p_2 d;
    public StateRegistry e;

    @Override
    public y0_2 a(Class modelClass) {
        try {
            return (y0_2) modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, ex);
        }
    }
}
