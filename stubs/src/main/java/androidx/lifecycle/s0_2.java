// Stand-in for androidx.lifecycle's LegacySavedStateHandleController.
package androidx.lifecycle;

import savedstate.StateRegistry;

public final class s0_2 {
    public static void a(y0_2 viewModel, StateRegistry registry, p_2 lifecycle) {
        registry.attached.put(viewModel, lifecycle);
    }
}
