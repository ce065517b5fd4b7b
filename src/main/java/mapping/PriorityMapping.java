/*
 * Maps each Priority to a fixed integer code: DEFAULT to 0, LOW to 1, HIGH to 2.
 */
package mapping;

import events.Priority;

public final class PriorityMapping {
    public static int toInt(Priority priority) {
        // A null priority throws NullPointerException at the switch; any constant not listed
        // reaches default and throws.
        switch (priority) {
            case DEFAULT:
                return 0;
            case LOW:
                return 1;
            case HIGH:
                return 2;
            default:
                throw new IllegalArgumentException("Unknown priority " + priority);
        }
    }
}
