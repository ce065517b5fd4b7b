/*
 * Turns an algorithm name into an engine object and may throw GeneralSecurityException when it
 * cannot.
 */
package subtle;

import java.security.GeneralSecurityException;

public interface EngineSource {
    Object getInstance(String algorithm) throws GeneralSecurityException;
}
