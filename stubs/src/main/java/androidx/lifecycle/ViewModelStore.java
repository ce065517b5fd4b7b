// Stand-in for androidx.lifecycle's ViewModelStore.
package androidx.lifecycle;

import java.util.LinkedHashMap;

/**
 * Just a public map, whereas the library's store clears each held view model when it is cleared.
 */
public class ViewModelStore {
    public final LinkedHashMap<String, ViewModel> map = new LinkedHashMap<>();
}
