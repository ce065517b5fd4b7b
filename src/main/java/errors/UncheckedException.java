/*
 * Runtime exception that wraps a cause, with or without a message, so callers need not declare it.
 */
package errors;

public class UncheckedException extends RuntimeException {
    public UncheckedException(String message, Throwable cause) {
        super(message, cause);
    }

    public UncheckedException(Throwable cause) {
        super(cause);
    }
}
