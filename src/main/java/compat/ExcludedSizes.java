/*
 * A mutable holder whose single public field records a camera identifier as a string.
 */
package compat;

public class ExcludedSizes {
    public String cameraId;
}
