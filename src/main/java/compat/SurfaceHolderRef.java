/*
 * A mutable holder carrying one surface-prepared listener reference for callers to set and read.
 */
package compat;

public class SurfaceHolderRef {
    public SurfacePreparedListener listener;
}
