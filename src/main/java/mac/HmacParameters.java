/*
 * Mutable HMAC settings: a key length in bytes and a variant.
 */
package mac;

public class HmacParameters {
    public int keySizeBytes;
    public MacVariant variant;
}
