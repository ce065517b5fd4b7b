/*
 * Two data-space choices; the encoder supplier picks UNSPECIFIED.
 */
package encoder;

public enum DataSpace {
    UNSPECIFIED, STANDARD
}
