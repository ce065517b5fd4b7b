/*
 * A no-argument source of one untyped value, read by calling get.
 */
package util;

public interface ValueSupplier {
    Object get();
}
