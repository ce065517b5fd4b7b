/*
 * Immutable wrapper holding a single key object.
 */
package keysets;

public final class KeyEntry {
    public final KeyObject key;

    public KeyEntry(KeyObject key) {
        this.key = key;
    }
}
