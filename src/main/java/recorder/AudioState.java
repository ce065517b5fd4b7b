/*
 * Audio mode; Recorder counts every state except DISABLED as enabled.
 */
package recorder;

public enum AudioState {
    DISABLED, PENDING, ACTIVE;

    public boolean isPending() {
        return this == PENDING;
    }
}
