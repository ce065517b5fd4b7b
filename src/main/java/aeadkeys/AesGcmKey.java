/*
 * Empty class with no fields or behaviour of its own.
 */
package aeadkeys;

public class AesGcmKey {
}
