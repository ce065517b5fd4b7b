/*
 * Mutable slot holding one AudioStream, or null until one is assigned.
 */
package audio;

public class AudioStreamHolder {
    public AudioStream stream;
}
