/*
 * Marker interface with no methods, usable only as a type.
 */
package encoder;

public interface StreamSource {
}
