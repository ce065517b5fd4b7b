package aeadkeys;

/**
 * Mutable holder of a key size in bytes and an AeadVariant; no range or null checks are made here.
 */
public class AesGcmSivParameters {
    public int keySizeBytes;
    public AeadVariant variant;
}
