/*
 * Immutable entry pairing a full primitive and a legacy primitive, both held as plain objects,
 * with their key id.
 */
package keysets;

public final class PrimitiveEntry {
    public final Object fullPrimitive;
    public final Object legacyPrimitive;
    public final int keyId;

    public PrimitiveEntry(Object fullPrimitive, Object legacyPrimitive, int keyId) {
        this.fullPrimitive = fullPrimitive;
        this.legacyPrimitive = legacyPrimitive;
        this.keyId = keyId;
    }
}
