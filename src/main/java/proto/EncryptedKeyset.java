/*
 * Hand-written protobuf reader that keeps only field 2, a length-delimited byte string, from an
 * input stream and skips every other field.
 */
package proto;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.IOException;
import java.io.InputStream;

public final class EncryptedKeyset {
    private final ByteString encryptedKeyset;

    private EncryptedKeyset(ByteString encryptedKeyset) {
        this.encryptedKeyset = encryptedKeyset;
    }

    public static EncryptedKeyset parseFrom(InputStream input, ExtensionRegistryLite registry) throws IOException {
        try {
            final CodedInputStream in = CodedInputStream.newInstance(input);
            ByteString value = ByteString.EMPTY;
            // readTag returns 0 at the end of input, which ends the loop.
            for (int tag; (tag = in.readTag()) != 0; ) {
                // 18 is field 2 with wire type 2, that is (2 << 3) | 2; if the field repeats the
                // last value wins, and if it is absent the result holds an empty ByteString.
                if (tag == 18) {
                    value = in.readBytes();
                } else {
                    in.skipField(tag);
                }
            }
            return new EncryptedKeyset(value);
        } catch (InvalidProtocolBufferException e) {
            throw new com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException(e.getMessage());
        }
    }

    public ByteString getEncryptedKeyset() {
        return encryptedKeyset;
    }
}
