/*
 * Checked exception that carries a message and no cause.
 */
package core;

public class FocusException extends Exception {
    public FocusException(String message) {
        super(message);
    }
}
