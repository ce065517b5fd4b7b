// Stand-in for androidx.lifecycle's LegacySavedStateHandleController.
package androidx.lifecycle;

import savedstate.StateRegistry;

public final class LegacySavedStateHandleController {
    /**
     * Records every call, whereas the library attaches only when the model carries a saved-state
     * handle controller that is not yet attached.
     */
    public static void attachHandleIfNeeded(ViewModel viewModel, StateRegistry registry, Lifecycle lifecycle) {
        registry.attached.put(viewModel, lifecycle);
    }
}
