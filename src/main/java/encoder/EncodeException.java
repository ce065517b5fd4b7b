/*
 * Checked exception with a message and a cause, delivered to encoder callbacks when encoding
 * fails.
 */
package encoder;

public class EncodeException extends Exception {
    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
