/*
 * Holds three untyped values in public mutable fields and has no behavior or checks.
 */
package state;

public class StateSnapshot {
    public Object first;
    public Object second;
    public Object third;
}
