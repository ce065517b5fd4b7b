// Stand-in for an obfuscated error helper of the App Check SDK.
package com.google.firebase.appcheck.internal;

import java.security.GeneralSecurityException;

public final class a_2 {
    public static void f(String message) {
        a_2.<RuntimeException>sneaky(new GeneralSecurityException(message));
    }

    public static void e(Object value, String prefix) {
        f(prefix + name(value));
    }

    public static void j(Object value, String prefix) {
        f(prefix + name(value));
    }

    public static void k(String prefix, Object value, String suffix) throws GeneralSecurityException {
        throw new GeneralSecurityException(prefix + name(value) + suffix);
    }

    public static void l(String prefix, String name, String suffix) {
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
