/*
 * Builds a readable summary of a keyset listing the primary key id and each key's type URL,
 * status, id and output prefix type, with no key material included.
 */
package keysets;

import proto.Keyset;
import proto.KeysetKey;

public final class KeysetUtil {
    public static final int marker = 0;

    public static String getKeysetInfo(Keyset keyset) {
        final StringBuilder sb = new StringBuilder("KeysetInfo{primaryKeyId=")
                .append(Integer.toUnsignedString(keyset.getPrimaryKeyId())).append(", keys=[");
        // Empty before the first key and a comma after, so entries are joined without a trailing
        // separator.
        String separator = "";
        for (KeysetKey key : keyset.getKeyList()) {
            // Keys without key data print an empty type URL.
            sb.append(separator).append("{typeUrl=").append(key.hasKeyData() ? key.getKeyData().getTypeUrl() : "")
                    .append(", status=").append(key.getStatus())
                    .append(", keyId=").append(Integer.toUnsignedString(key.getKeyId()))
                    .append(", outputPrefixType=").append(key.getOutputPrefixType()).append('}');
            separator = ", ";
        }
        return sb.append("]}").toString();
    }
}
