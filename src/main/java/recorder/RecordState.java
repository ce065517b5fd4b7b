/*
 * Empty marker interface with no members.
 */
package recorder;

public interface RecordState {
}
