/*
 * An empty key type with no fields or behaviour of its own.
 */
package daead;

public class AesSivKey {
}
