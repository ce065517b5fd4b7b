/*
 * Only zero is rejected; any other code maps to the code minus one, so 3 gives 2.
 */
package camera;

/** A state code is its ordinal + 1; 0 means the state was never set. */
public final class StateOrdinals {
    public static int ordinalOf(int state) {
        if (state == 0) {
            throw new IllegalStateException("state not set");
        }
        return state - 1;
    }
}
