/*
 * Contract for decrypting a ciphertext bound to associated data, reporting any failure as a
 * GeneralSecurityException.
 */
package aead;

import java.security.GeneralSecurityException;

public interface KeysetAead {
    byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException;
}
