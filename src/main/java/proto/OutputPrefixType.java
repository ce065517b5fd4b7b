/*
 * Declaration order matters because parsers pick constants by ordinal, and KeySerialization treats
 * RAW specially.
 */
package proto;

public enum OutputPrefixType {
    UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY
}
