/*
 * Exposes one shared finder instance; its lookup is static, so the instance carries no state.
 */
package encoder;

public final class VideoEncoderInfoFinders {
    public static final VideoEncoderInfoFinder DEFAULT = new VideoEncoderInfoFinder();
}
