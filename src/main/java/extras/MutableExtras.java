/*
 * Extras whose map is a new insertion-ordered copy of the given extras' map.
 */
package extras;

import java.util.LinkedHashMap;

public class MutableExtras extends Extras {
    public MutableExtras(Extras initial) {
        super(new LinkedHashMap<>(initial.map));
    }
}
