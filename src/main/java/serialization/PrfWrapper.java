/*
 * Wraps a PRF primitive set by returning the primary entry's primitive, preferring the full
 * primitive over the legacy one.
 */
package serialization;

import java.security.GeneralSecurityException;
import keysets.PrimitiveWrapper;
import prf.PseudoRandomFunction;
import primitives.PrimitiveSet;

public final class PrfWrapper implements PrimitiveWrapper {
    public PrfWrapper() {
    }

    public Class getInputPrimitiveClass() {
        return PseudoRandomFunction.class;
    }

    public Object wrap(PrimitiveSet set) throws GeneralSecurityException {
        // A set without a primary has nothing to return, so it is refused.
        if (set.primary == null) {
            throw new GeneralSecurityException("keyset has no primary");
        }
        // The set's other entries are ignored; only the primary is used.
        return set.primary.fullPrimitive != null ? set.primary.fullPrimitive : set.primary.legacyPrimitive;
    }
}
