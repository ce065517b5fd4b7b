/*
 * Computes a retry delay per priority with exponential backoff, capped by that priority's maximum.
 */
package jobs;

import events.Priority;
import java.util.Map;

public class SchedulerConfig {
    public Map<Priority, ConfigValue> configs = new java.util.HashMap<>();

    public long getScheduleDelay(Priority priority, long nextCallTimeMs, int attemptNumber) {
        final ConfigValue c = configs.get(priority);
        // Doubles delta per attempt after the first, with the shift capped to keep a positive
        // delta positive; delta 30000 on attempt 3 gives 120000.
        final long backoff = c.delta << Math.min(Math.max(0, attemptNumber - 1), Long.numberOfLeadingZeros(c.delta) - 1);
        // A requested call time further away than the backoff takes precedence.
        final long wait = Math.max(backoff, nextCallTimeMs - System.currentTimeMillis());
        return Math.min(wait, c.maxAllowedDelay);
    }
}
