/*
 * Keeps attached entries in insertion order in a mutable map.
 */
package savedstate;

import java.util.LinkedHashMap;
import java.util.Map;

public class StateRegistry {
    public final Map<Object, Object> attached = new LinkedHashMap<>();
}
