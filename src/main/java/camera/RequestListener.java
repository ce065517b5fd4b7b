/*
 * Marker interface with no methods.
 */
package camera;

public interface RequestListener {
}
