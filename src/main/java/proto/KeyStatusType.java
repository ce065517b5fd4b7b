/*
 * Declaration order matters: KeysetKey picks constants by ordinal from the wire number.
 */
package proto;

public enum KeyStatusType {
    UNKNOWN_STATUS, ENABLED, DISABLED, DESTROYED
}
