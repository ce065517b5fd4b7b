package failures;

public final class Failures {
    public static void fail(String message) {
        com.google.firebase.appcheck.internal.a_2.f(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
