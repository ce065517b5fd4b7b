/*
 * Wraps one engine source; the only instance, CIPHER, makes its engines by passing the algorithm
 * name to Cipher.getInstance.
 */
package subtle;

import javax.crypto.Cipher;

public final class EngineFactory {
    public static final EngineFactory CIPHER = new EngineFactory(Cipher::getInstance);
    public final EngineSource engine;

    private EngineFactory(EngineSource engine) {
        this.engine = engine;
    }
}
