/*
 * Mutable video settings: a quality code and a bitrate.
 */
package recorder;

public class VideoSpec {
    public int quality;
    public int bitrate;
}
