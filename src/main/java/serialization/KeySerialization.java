/*
 * Immutable serialized key: type URL, value bytes, material type, output prefix type and an
 * optional ID requirement. The create factory requires RAW keys to have no ID requirement and
 * every other prefix type to have one.
 */
package serialization;

import com.google.protobuf.ByteString;
import java.security.GeneralSecurityException;
import proto.KeyMaterialType;
import proto.OutputPrefixType;

public final class KeySerialization {
    public final String typeUrl;
    public final ByteString value;
    public final KeyMaterialType keyMaterialType;
    public final OutputPrefixType outputPrefixType;
    public final Integer idRequirement;

    /**
     * Private, so every instance comes from create after its check.
     */
    private KeySerialization(String typeUrl, ByteString value, KeyMaterialType keyMaterialType,
            OutputPrefixType outputPrefixType, Integer idRequirement) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.keyMaterialType = keyMaterialType;
        this.outputPrefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }

    public static KeySerialization create(String typeUrl, ByteString value, KeyMaterialType keyMaterialType,
            OutputPrefixType outputPrefixType, Integer idRequirement) throws GeneralSecurityException {
        // Both sides are booleans, so != acts as exclusive-or: RAW with null and TINK with 42
        // pass, while RAW with 42 or TINK with null throw.
        if ((outputPrefixType == OutputPrefixType.RAW) != (idRequirement == null)) {
            throw new GeneralSecurityException("Output prefix type " + outputPrefixType
                    + (idRequirement == null ? " needs" : " must not have") + " an ID requirement");
        }
        return new KeySerialization(typeUrl, value, keyMaterialType, outputPrefixType, idRequirement);
    }
}
