/*
 * Parses an AES-CMAC PRF key from its serialized form. It checks the type URL and SYMMETRIC
 * material, reads the version (field 1) and key bytes (field 2) from the value, and accepts only
 * version 0 with a 16- or 32-byte key. The result holds a copy of the key bytes and the
 * serialization's ID requirement.
 */
package serialization;

import bytes.ImmutableBytes;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import keysets.KeyObject;
import keysets.PrimitiveRegistry;
import proto.KeyMaterialType;

public final class KeyParsers {
    public static final KeyParsers INSTANCE = new KeyParsers();

    private KeyParsers() {
    }

    public KeyObject parseKey(KeySerialization serialization) throws GeneralSecurityException {
        // Only one key type is known; any other type URL is rejected before the value is read.
        if (!PrimitiveRegistry.AES_CMAC_PRF_TYPE_URL.equals(serialization.typeUrl)) {
            throw new GeneralSecurityException("No key parser found for key type " + serialization.typeUrl);
        }
        if (serialization.keyMaterialType != KeyMaterialType.SYMMETRIC) {
            throw new GeneralSecurityException("AES-CMAC PRF key material must be SYMMETRIC");
        }
        int version = 0;
        ByteString key = ByteString.EMPTY;
        try {
            final CodedInputStream in = serialization.value.newCodedInput();
            // Tag 8 is field 1 as a varint and 18 is field 2 length-delimited; repeated fields
            // keep the last value.
            for (int tag; (tag = in.readTag()) != 0; ) {
                if (tag == 8) {
                    version = in.readUInt32();
                } else if (tag == 18) {
                    key = in.readBytes();
                } else {
                    in.skipField(tag);
                }
            }
        } catch (IOException e) {
            throw new GeneralSecurityException("Parsing AesCmacPrfKey failed", e);
        }
        // Absent fields leave version 0 and an empty key, so an empty value fails here with 0 key
        // bytes; a 24-byte key is rejected too.
        if (version != 0 || (key.size() != 16 && key.size() != 32)) {
            throw new GeneralSecurityException("Invalid AesCmacPrfKey: version " + version + ", " + key.size() + " key bytes");
        }
        return new KeyObject(ImmutableBytes.copyFrom(key.toByteArray()), serialization.idRequirement);
    }
}
