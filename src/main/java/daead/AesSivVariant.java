/*
 * Three variant constants with no behaviour attached to any of them.
 */
package daead;

public enum AesSivVariant {
    NO_PREFIX, CRUNCHY, TINK
}
