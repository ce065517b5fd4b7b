/*
 * Immutable key pairing raw key bytes with an id requirement that may be null.
 */
package keysets;

import bytes.ImmutableBytes;

public final class KeyObject {
    public final ImmutableBytes keyBytes;
    public final Integer idRequirement;

    public KeyObject(ImmutableBytes keyBytes, Integer idRequirement) {
        this.keyBytes = keyBytes;
        this.idRequirement = idRequirement;
    }
}
