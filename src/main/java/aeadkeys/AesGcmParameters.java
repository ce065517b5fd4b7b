package aeadkeys;

/**
 * Mutable holder of a key size in bytes and an AeadVariant, written directly by callers without
 * any checking.
 */
public class AesGcmParameters {
    public int keySizeBytes;
    public AeadVariant variant;
}
