/*
 * Helpers that throw security or state exceptions with composed messages. name renders a class by
 * its full name and anything else through String.valueOf, so null becomes the text null.
 */
package failures;

import java.security.GeneralSecurityException;

public final class Failures {
    /** Throws a GeneralSecurityException with the message, although no checked exception is declared. */
    public static void fail(String message) {
        Failures.<RuntimeException>sneaky(new GeneralSecurityException(message));
    }

    /**
     * The message is the prefix followed by the value's name; prefix "Unknown " with String.class
     * gives "Unknown java.lang.String".
     */
    public static void fail(Object value, String prefix) {
        fail(prefix + name(value));
    }

    /**
     * Unlike the other fail overloads, this one declares the checked exception and throws it
     * directly.
     */
    public static void fail(String prefix, Object value, String suffix) throws GeneralSecurityException {
        throw new GeneralSecurityException(prefix + name(value) + suffix);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalState(String prefix, String name, String suffix) {
        throw new IllegalStateException(prefix + name + suffix);
    }

    private static String name(Object value) {
        return value instanceof Class ? ((Class<?>) value).getName() : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
