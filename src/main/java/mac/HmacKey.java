/*
 * Pairs HMAC parameters with the output prefix bytes of a key, storing both unchanged.
 */
package mac;

import bytes.ImmutableBytes;

public class HmacKey {
    private final HmacParameters parameters;
    private final ImmutableBytes outputPrefix;

    public HmacKey(HmacParameters parameters, ImmutableBytes outputPrefix) {
        this.parameters = parameters;
        this.outputPrefix = outputPrefix;
    }
}
