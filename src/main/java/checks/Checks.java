/*
 * Precondition helpers: checkArgument throws IllegalArgumentException with no message, and
 * checkState throws IllegalStateException with the given message.
 */
package checks;

public final class Checks {
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
