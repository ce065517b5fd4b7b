// Stand-in for androidx.lifecycle's ViewModelProvider: its Factory and the view-model key (a CreationExtras.Key).
package androidx.lifecycle;

import extras.Extras;

public final class ViewModelProvider {
    public static final Object VIEW_MODEL_KEY = new Object();

    public interface Factory {
        ViewModel create(Class modelClass);

        default ViewModel create(Class modelClass, Extras extras) {
            return create(modelClass);
        }
    }
}
