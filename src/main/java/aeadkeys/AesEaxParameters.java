/*
 * Mutable holder pairing a key size in bytes with an AeadVariant; fields are set directly and
 * never checked here.
 */
package aeadkeys;

public class AesEaxParameters {
    public int keySizeBytes;
    public AeadVariant variant;
}
