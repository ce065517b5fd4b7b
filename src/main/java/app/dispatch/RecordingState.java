/*
 * Empty class with no state; SupplierImpl passes it into EncoderInfo unchanged.
 */
package app.dispatch;

public class RecordingState {
}
