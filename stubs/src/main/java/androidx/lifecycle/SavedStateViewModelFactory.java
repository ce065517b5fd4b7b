// Stand-in for androidx.lifecycle's SavedStateViewModelFactory.
package androidx.lifecycle;

import savedstate.StateRegistry;

public class SavedStateViewModelFactory implements ViewModelProvider.Factory {
    public Lifecycle lifecycle;
    public StateRegistry savedStateRegistry;

    @Override
    public ViewModel create(Class modelClass) {
        try {
            // Only the no-argument constructor is used; androidx can also pass a SavedStateHandle.
            return (ViewModel) modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, ex);
        }
    }
}
