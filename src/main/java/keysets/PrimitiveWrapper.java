/*
 * Contract for collapsing a PrimitiveSet into one object; each implementation reports the
 * primitive class it accepts.
 */
package keysets;

import java.security.GeneralSecurityException;
import primitives.PrimitiveSet;

public interface PrimitiveWrapper {
    Class getInputPrimitiveClass();

    Object wrap(PrimitiveSet set) throws GeneralSecurityException;
}
