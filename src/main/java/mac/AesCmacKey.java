/*
 * Pairs AES-CMAC parameters with the output prefix bytes of a key, storing both exactly as given.
 */
package mac;

import bytes.ImmutableBytes;

public class AesCmacKey {
    private final AesCmacParameters parameters;
    private final ImmutableBytes outputPrefix;

    public AesCmacKey(AesCmacParameters parameters, ImmutableBytes outputPrefix) {
        this.parameters = parameters;
        this.outputPrefix = outputPrefix;
    }
}
