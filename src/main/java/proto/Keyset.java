/*
 * Parses a Keyset message from a byte array: the primary key id (field 1, varint) and repeated
 * KeysetKey messages (field 2), skipping other fields. The key list is unmodifiable and keeps wire
 * order.
 */
package proto;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.CodedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Keyset {
    private final int primaryKeyId;
    private final List<KeysetKey> keys;

    private Keyset(int primaryKeyId, List<KeysetKey> keys) {
        this.primaryKeyId = primaryKeyId;
        this.keys = keys;
    }

    public static Keyset parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        try {
            final CodedInputStream in = CodedInputStream.newInstance(data);
            final ArrayList<KeysetKey> keys = new ArrayList<>();
            int primary = 0;
            for (int tag; (tag = in.readTag()) != 0; ) {
                if (tag == 8) {
                    // Tag 8 is field 1 as a varint; a repeated value overwrites and an absent one
                    // leaves 0. The unsigned 32 bits are held in an int, so ids above
                    // Integer.MAX_VALUE read as negative.
                    primary = in.readUInt32();
                } else if (tag == 18) {
                    // Each key's bytes are parsed at once, so one malformed key fails the whole
                    // keyset.
                    keys.add(KeysetKey.parseFrom(in.readBytes()));
                } else {
                    in.skipField(tag);
                }
            }
            return new Keyset(primary, Collections.unmodifiableList(keys));
        } catch (IOException | RuntimeException e) {
            throw new InvalidProtocolBufferException(e.getMessage());
        }
    }

    public int getPrimaryKeyId() {
        return primaryKeyId;
    }

    public int getKeyCount() {
        return keys.size();
    }

    public List<KeysetKey> getKeyList() {
        return keys;
    }

    public KeysetKey getKey(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getKeyCount() - 1.
        return keys.get(index);
    }
}
