/*
 * Immutable holder for the AES-CMAC key length and tag length, both in bytes, plus a variant; the
 * constructor checks none of them.
 */
package mac;

public class AesCmacParameters {
    public final int keySizeBytes;
    public final int tagSizeBytes;
    public final MacVariant variant;

    public AesCmacParameters(int keySizeBytes, int tagSizeBytes, MacVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
    }
}
