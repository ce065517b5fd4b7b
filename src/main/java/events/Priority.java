/*
 * Three priority levels used as keys for per-priority scheduling settings.
 */
package events;

public enum Priority {
    DEFAULT, LOW, HIGH
}
