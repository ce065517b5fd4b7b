/*
 * Mutable holder for the input stream a keyset is read from.
 */
package keysets;

import java.io.InputStream;

public final class KeysetReader {
    public InputStream input;
}
