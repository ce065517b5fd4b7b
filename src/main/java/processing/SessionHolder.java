/*
 * Mutable holder for a RequestProcessor and a flag that marks the first path.
 */
package processing;

public class SessionHolder {
    public RequestProcessor processor;
    public boolean isFirstPath;
}
