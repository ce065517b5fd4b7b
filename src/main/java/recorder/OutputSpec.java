/*
 * Mutable wrapper holding the VideoSpec of one output.
 */
package recorder;

public class OutputSpec {
    public VideoSpec videoSpec;
}
