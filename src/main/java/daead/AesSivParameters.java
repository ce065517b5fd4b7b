/*
 * Mutable parameters holding a key size in bytes and a variant.
 */
package daead;

public class AesSivParameters {
    public int keySizeBytes;
    public AesSivVariant variant;
}
