/*
 * Base type exposing a map of extra values fixed at construction.
 */
package extras;

import java.util.Map;

public abstract class Extras {
    public final Map<Object, Object> map;

    protected Extras(Map<Object, Object> map) {
        this.map = map;
    }
}
