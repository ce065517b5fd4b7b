/*
 * Mutable slot holding one ResultListener, assigned and read directly by callers.
 */
package app.dispatch;

public class ResultCallbackHolder {
    public ResultListener callback;
}
