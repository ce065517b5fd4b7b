/*
 * Two jobs share this class. It unwraps an AES key with an RSA private key held in the Android
 * Keystore, and it acts as a future callback whose mode, 8 or 23, decides how a result is applied.
 * unwrap reads its alias from first, while the callbacks read their targets from first and second.
 */
package app.dispatch;

import core.CoreHelpers;
import encoder.VideoEncoder;
import futures.ResultCallback;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.concurrent.CancellationException;
import javax.crypto.Cipher;
import processing.SurfaceOutput;
import processing.SurfaceProcessorWrapper;
import recorder.VideoHolder;

/** Multi-purpose companion holder: mode selects the role of first and second. */
public class KeyWrapper implements ResultCallback {
    public int mode;
    public Object first;
    public Object second;

    public KeyWrapper(int mode, Object first, Object second, boolean flag) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    public KeyWrapper(int mode, boolean flag) {
        this.mode = mode;
    }

    public Key unwrap(byte[] wrappedKey) throws Exception {
        // The Keystore must be loaded, here with no parameters, before any key lookup.
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        final String alias = (String) first;
        final PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
        // A missing alias is reported as UnrecoverableKeyException rather than passing a null key
        // to the cipher.
        if (privateKey == null) {
            throw new UnrecoverableKeyException("No key found under alias: " + alias);
        }
        final Cipher cipher = getCipher();
        // getCipher and getAlgorithmSpec are public and overridable. With the defaults the cipher
        // is RSA with PKCS#1 padding and no parameter spec.
        cipher.init(Cipher.UNWRAP_MODE, privateKey, getAlgorithmSpec());
        // The unwrapped bytes are returned as a SecretKey tagged with the algorithm AES.
        return cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
    }

    public Cipher getCipher() throws java.security.GeneralSecurityException {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding");
    }

    public AlgorithmParameterSpec getAlgorithmSpec() {
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        if (mode == 8) {
            final SurfaceProcessorWrapper wrapper = (SurfaceProcessorWrapper) ((SecureStorageCipher) first).primary;
            // Once the wrapper is released the output surface is dropped instead of submitted; the
            // second runnable passed to submit does nothing.
            if (!wrapper.released.get()) {
                wrapper.submit(() -> wrapper.processor.onOutputSurface((SurfaceOutput) result), () -> { });
            }
        } else if (mode == 23) {
            final VideoHolder holder = (VideoHolder) first;
            // Comparing references drops a result from an older encoder session, so a
            // configuration that finishes late cannot replace the current session's encoder.
            if (holder.recorder.encoderSession == second) {
                holder.recorder.videoEncoder = (VideoEncoder) result;
            }
        } else {
            throw new IllegalStateException("mode " + mode + " is not a callback");
        }
    }

    @Override
    public void onFailure(Throwable error) {
        if (mode == 8) {
            // Cancellation stays silent; any other failure is only logged, with no state changed.
            if (!(error instanceof CancellationException)) {
                CoreHelpers.warn("SurfaceProcessorNode", "Failed to send SurfaceOutput to SurfaceProcessor: " + error);
            }
        } else if (mode == 23) {
            CoreHelpers.warn("Recorder", "VideoEncoder configuration failed: " + error);
        } else {
            throw new IllegalStateException("mode " + mode + " is not a callback");
        }
    }
}
