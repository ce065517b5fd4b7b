/*
 * Turns a 1-based state code into its name: 3 gives PENDING_RELEASE, while 0 or 6 give UNKNOWN(0)
 * or UNKNOWN(6).
 */
package app.dispatch;

public final class StateNames {
    private static final String[] NAMES = {"NOT_CONFIGURED", "CONFIGURING", "PENDING_RELEASE", "READY", "RELEASED"};

    public static String nameOf(int state) {
        return state >= 1 && state <= 5 ? NAMES[state - 1] : "UNKNOWN(" + state + ")";
    }
}
