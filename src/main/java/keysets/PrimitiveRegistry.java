/*
 * Maps a key type URL to the one primitive class it can build, and turns serialized key bytes into
 * that primitive. The registry sits in an atomic reference seeded with a single entry for the
 * AES-CMAC PRF key type. getPrimitive checks the type and class, parses a raw symmetric key
 * serialization, then passes the parsed key to getFullPrimitive.
 */
package keysets;

import app.dispatch.SecureStorageCipher;
import com.google.protobuf.ByteString;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import prf.PseudoRandomFunction;
import proto.KeyMaterialType;
import proto.OutputPrefixType;
import serialization.KeyParsers;
import serialization.KeySerialization;

public final class PrimitiveRegistry {
    public static final String AES_CMAC_PRF_TYPE_URL = "type.googleapis.com/google.crypto.tink.AesCmacPrfKey";
    /**
     * The seeded map is an immutable singleton map, so a change must swap in a whole new map
     * rather than edit it.
     */
    public static final AtomicReference<Map<String, Class>> keyManagers =
            new AtomicReference<>(Collections.singletonMap(AES_CMAC_PRF_TYPE_URL, PseudoRandomFunction.class));

    public static Object getPrimitive(String typeUrl, ByteString value, Class primitiveClass) throws GeneralSecurityException {
        final Class managed = keyManagers.get().get(typeUrl);
        if (managed == null) {
            throw new GeneralSecurityException("No key manager found for key type " + typeUrl);
        }
        // The class must match exactly; a supertype of the registered class is rejected.
        if (!managed.equals(primitiveClass)) {
            throw new GeneralSecurityException("Primitive type " + primitiveClass.getName()
                    + " not supported by key manager of type " + typeUrl);
        }
        return getFullPrimitive(KeyParsers.INSTANCE.parseKey(KeySerialization.create(typeUrl, value,
                KeyMaterialType.SYMMETRIC, OutputPrefixType.RAW, null)), primitiveClass);
    }

    public static Object getFullPrimitive(KeyObject key, Class primitiveClass) throws GeneralSecurityException {
        // Only PseudoRandomFunction is accepted here, whatever the registry map holds.
        if (primitiveClass != PseudoRandomFunction.class) {
            throw new GeneralSecurityException("Primitive type " + primitiveClass.getName() + " not supported");
        }
        // The returned object is built from the key's byte data.
        return new SecureStorageCipher(key.keyBytes.data);
    }
}
