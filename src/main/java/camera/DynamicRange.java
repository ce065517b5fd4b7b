/*
 * Immutable pair of an HDR format code and a bit depth.
 */
package camera;

public final class DynamicRange {
    public final int hdrFormat;
    public final int bitDepth;

    public DynamicRange(int hdrFormat, int bitDepth) {
        this.hdrFormat = hdrFormat;
        this.bitDepth = bitDepth;
    }
}
