/*
 * Parses a KeyData message from bytes: type URL (field 1), value bytes (field 2) and key material
 * enum (field 3), skipping unknown fields. Missing fields keep their defaults: an empty URL, an
 * empty value and the first KeyMaterialType constant. EMPTY supplies defaults for KeysetKey
 * entries that carry no KeyData.
 */
package proto;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import java.io.IOException;

public final class KeyData {
    static final KeyData EMPTY = new KeyData("", ByteString.EMPTY, KeyMaterialType.UNKNOWN_KEYMATERIAL);
    private final String typeUrl;
    private final ByteString value;
    private final KeyMaterialType keyMaterialType;

    private KeyData(String typeUrl, ByteString value, KeyMaterialType keyMaterialType) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.keyMaterialType = keyMaterialType;
    }

    static KeyData parseFrom(ByteString bytes) throws InvalidProtocolBufferException {
        try {
            final CodedInputStream in = bytes.newCodedInput();
            String typeUrl = "";
            ByteString value = ByteString.EMPTY;
            int material = 0;
            for (int tag; (tag = in.readTag()) != 0; ) {
                // Tags encode field number and wire type: 10 is field 1 length-delimited, 18 is
                // field 2 length-delimited and 24 is field 3 as a varint.
                if (tag == 10) {
                    // Invalid UTF-8 makes this read fail, which reaches the caller as a parse
                    // exception.
                    typeUrl = in.readStringRequireUtf8();
                } else if (tag == 18) {
                    value = in.readBytes();
                } else if (tag == 24) {
                    material = in.readEnum();
                } else {
                    in.skipField(tag);
                }
            }
            final KeyMaterialType[] m = KeyMaterialType.values();
            // The enum number is used as an ordinal; negative or out-of-range values fall back to
            // index 0, so a wire value of 99 yields the first constant.
            return new KeyData(typeUrl, value, m[material >= 0 && material < m.length ? material : 0]);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage());
        }
    }

    public String getTypeUrl() {
        return typeUrl;
    }

    public ByteString getValue() {
        return value;
    }

    public KeyMaterialType getKeyMaterialType() {
        return keyMaterialType;
    }
}
