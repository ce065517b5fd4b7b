/*
 * Main-thread checks and dispatch for camera code, plus a helper that doubles a 16-byte block.
 */
package camera;

import android.os.Handler;
import android.os.Looper;

public final class CameraHelpers {
    public static boolean isMainThread() {
        return Looper.getMainLooper().isCurrentThread();
    }

    public static void checkMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    public static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            // Off the main thread the task is posted and runs later, so the caller does not wait
            // for it.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static byte[] doubleBlock(byte[] block) {
        if (block.length != 16) {
            throw new IllegalArgumentException("value must be a block.");
        }
        final byte[] res = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Shifts the 16 bytes left by one bit, carrying in the top bit of the next byte; if
            // the first byte's top bit was set, the last byte is then XORed with 0x87. Fifteen
            // zero bytes followed by 0x01 become fifteen zeros and 0x02, while 0x80 followed by
            // fifteen zeros becomes fifteen zeros and 0x87.
            res[i] = (byte) (block[i] << 1 | (i < 15 ? (block[i + 1] & 0xff) >>> 7 : 0));
        }
        if ((block[0] & 0x80) != 0) {
            res[15] ^= (byte) 0x87;
        }
        return res;
    }
}
