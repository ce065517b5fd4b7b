/*
 * Mutable holder for a single Recorder reference.
 */
package recorder;

public class VideoHolder {
    public Recorder recorder;
}
