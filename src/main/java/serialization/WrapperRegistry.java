/*
 * Singleton holding the current wrapper map in an AtomicReference, prefilled with a PrfWrapper for
 * PseudoRandomFunction.
 */
package serialization;

import java.util.concurrent.atomic.AtomicReference;
import prf.PseudoRandomFunction;

public final class WrapperRegistry {
    public static final WrapperRegistry INSTANCE = new WrapperRegistry();
    public final AtomicReference<WrapperMap> registryRef = new AtomicReference<>();

    private WrapperRegistry() {
        final WrapperMap map = new WrapperMap();
        map.wrappers.put(PseudoRandomFunction.class, new PrfWrapper());
        // The map is published only after it is filled, so readers never see it empty.
        registryRef.set(map);
    }
}
