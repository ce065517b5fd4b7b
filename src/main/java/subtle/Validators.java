/*
 * Checks AES key sizes given in bytes: only 16 and 32 pass, and any other size throws with the
 * size stated in bits.
 */
package subtle;

import java.security.InvalidAlgorithmParameterException;

public final class Validators {
    public static void validateAesKeySize(int sizeInBytes) throws InvalidAlgorithmParameterException {
        if (sizeInBytes != 16 && sizeInBytes != 32) {
            // The message multiplies by 8, so a 24-byte key is reported as 192 and a 0-byte key as
            // 0.
            throw new InvalidAlgorithmParameterException(String.format(
                    "Invalid key size %d; only 128-bit and 256-bit AES keys are supported", sizeInBytes * 8));
        }
    }
}
