/*
 * Looks up encoder profiles by quality code, with a check for whether that quality is supported.
 */
package app.dispatch;

public interface ProfileSource {
    boolean isSupported(int quality);

    EncoderProfiles getProfiles(int quality);
}
