/*
 * Immutable value holding a list of display features, compared and hashed only by that list's
 * contents.
 */
package layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WindowLayoutInfo {
    public final List<Object> displayFeatures;

    public WindowLayoutInfo(List<Object> displayFeatures) {
        // The list is copied before it is wrapped, so later changes to the caller's list never
        // show through; a null list throws.
        this.displayFeatures = Collections.unmodifiableList(new ArrayList<>(displayFeatures));
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) is false.
        return other instanceof WindowLayoutInfo
                && displayFeatures.equals(((WindowLayoutInfo) other).displayFeatures);
    }

    @Override
    public int hashCode() {
        return displayFeatures.hashCode();
    }
}
