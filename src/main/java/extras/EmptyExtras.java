/*
 * Shared singleton extras backed by an immutable empty map.
 */
package extras;

import java.util.Collections;

public final class EmptyExtras extends Extras {
    public static final EmptyExtras INSTANCE = new EmptyExtras();

    private EmptyExtras() {
        super(Collections.emptyMap());
    }
}
