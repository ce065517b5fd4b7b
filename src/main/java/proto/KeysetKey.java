/*
 * Parses one keyset entry: a nested KeyData (field 1), a status enum (field 2), a key id (field 3)
 * and an output prefix enum (field 4). Enum numbers map to constants by ordinal. A missing KeyData
 * is kept as null, so callers can tell an absent KeyData from an empty one.
 */
package proto;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import java.io.IOException;

public final class KeysetKey {
    private final KeyData keyData;
    private final KeyStatusType status;
    private final int keyId;
    private final OutputPrefixType outputPrefixType;

    private KeysetKey(KeyData keyData, KeyStatusType status, int keyId, OutputPrefixType outputPrefixType) {
        this.keyData = keyData;
        this.status = status;
        this.keyId = keyId;
        this.outputPrefixType = outputPrefixType;
    }

    static KeysetKey parseFrom(ByteString bytes) throws InvalidProtocolBufferException {
        try {
            final CodedInputStream in = bytes.newCodedInput();
            KeyData keyData = null;
            int status = 0;
            int keyId = 0;
            int prefix = 0;
            for (int tag; (tag = in.readTag()) != 0; ) {
                // Tag 10 is field 1 length-delimited; 16, 24 and 32 are fields 2, 3 and 4 as
                // varints.
                if (tag == 10) {
                    keyData = KeyData.parseFrom(in.readBytes());
                } else if (tag == 16) {
                    status = in.readEnum();
                } else if (tag == 24) {
                    // The unsigned 32-bit id is held in a signed int, so large ids read as
                    // negative.
                    keyId = in.readUInt32();
                } else if (tag == 32) {
                    prefix = in.readEnum();
                } else {
                    in.skipField(tag);
                }
            }
            final KeyStatusType[] s = KeyStatusType.values();
            final OutputPrefixType[] p = OutputPrefixType.values();
            // Out-of-range numbers fall back to the first constant: status 7 gives UNKNOWN_STATUS
            // and prefix 9 gives UNKNOWN_PREFIX, since the two enums have 4 and 5 constants.
            return new KeysetKey(keyData, s[status >= 0 && status < s.length ? status : 0], keyId,
                    p[prefix >= 0 && prefix < p.length ? prefix : 0]);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage());
        }
    }

    public KeyData getKeyData() {
        // Never returns null: an absent KeyData reads as EMPTY, and hasKeyData tells the two cases
        // apart.
        return keyData != null ? keyData : KeyData.EMPTY;
    }

    public boolean hasKeyData() {
        return keyData != null;
    }

    public KeyStatusType getStatus() {
        return status;
    }

    public int getKeyId() {
        return keyId;
    }

    public OutputPrefixType getOutputPrefixType() {
        return outputPrefixType;
    }
}
