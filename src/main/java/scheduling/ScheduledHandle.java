/*
 * Empty marker interface with no members.
 */
package scheduling;

public interface ScheduledHandle {
}
