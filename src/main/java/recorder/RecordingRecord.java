/*
 * Mutable description of one recording: an output file path and a persistence flag.
 */
package recorder;

public class RecordingRecord {
    public String outputPath;
    public boolean persistent;
}
