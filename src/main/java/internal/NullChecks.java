/*
 * Throws a NullPointerException with the given message and never returns normally.
 */
package internal;

public final class NullChecks {
    public static void throwNull(String message) {
        throw new NullPointerException(message);
    }
}
