/*
 * Wraps a byte array. copyFrom clones the input, so later writes to the caller's array are not
 * seen.
 */
package bytes;

public final class ImmutableBytes {
    public final byte[] data;

    public static ImmutableBytes copyFrom(byte[] bytes) {
        return new ImmutableBytes(bytes.clone());
    }

    private ImmutableBytes(byte[] data) {
        this.data = data;
    }
}
