/*
 * Mutable map from a primitive class to the wrapper that handles it.
 */
package serialization;

import java.util.HashMap;
import keysets.PrimitiveWrapper;

public final class WrapperMap {
    public final HashMap<Class, PrimitiveWrapper> wrappers = new HashMap<>();
}
