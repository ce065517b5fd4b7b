/*
 * Contract for a keyed function that returns outputLength bytes derived from data.
 */
package prf;

import java.security.GeneralSecurityException;

public interface PseudoRandomFunction {
    byte[] compute(byte[] data, int outputLength) throws GeneralSecurityException;
}
