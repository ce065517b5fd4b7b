/*
 * Tests SecureStorageCipher as an AES storage key that is wrapped by an RSA key pair from the key
 * store and kept in shared preferences. It is also tested as an AES-CMAC function with fixed
 * expected tags, as builders of MAC and AEAD keys whose output prefix depends on variant and ID,
 * and as a CMAC parameters builder that checks its fields. Reflection helpers set public fields on
 * parameter objects and read the private outputPrefix of built keys.
 */
package app.dispatch;

import static org.junit.Assert.*;

import aeadkeys.*;
import android.security.keystore.KeyGenParameterSpec;
import bytes.ImmutableBytes;
import daead.*;
import java.security.*;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import keystore.AndroidKeyStoreProvider;
import mac.*;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageKeyCmacTest {
    /**
     * Expected message for a 24-byte key; it is shared by the CMAC constructor check and the
     * setKeySize check.
     */
    static final String BAD = "Invalid key size 192; only 128-bit and 256-bit AES keys are supported";

    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    static String msg(ThrowingRunnable r) {
        return assertThrows(Throwable.class, r).getMessage();
    }

    /**
     * The storage key is held in tertiary.
     */
    static byte[] key(SecureStorageCipher s) {
        return ((Key) s.tertiary).getEncoded();
    }

    /**
     * Builds from all-zero key bytes of length len; id may be null so the ID rules can be tested.
     */
    static SecureStorageCipher keyed(Object params, int len, Integer id) {
        return new SecureStorageCipher(params, new ValueHolder(ImmutableBytes.copyFrom(new byte[len]), 0), id, 9);
    }

    /**
     * Works for any object with public keySizeBytes and variant fields; getField throws
     * NoSuchFieldException otherwise.
     */
    static <T> T p(T o, int size, Object variant) throws Exception {
        o.getClass().getField("keySizeBytes").setInt(o, size);
        o.getClass().getField("variant").set(o, variant);
        return o;
    }

    /**
     * Reads the private outputPrefix field and returns the raw bytes of the ImmutableBytes it
     * holds.
     */
    static byte[] prefix(Object key) throws Exception {
        final var f = key.getClass().getDeclaredField("outputPrefix");
        f.setAccessible(true);
        return ((ImmutableBytes) f.get(key)).data;
    }

    @Test
    public void storageKeyIsWrappedAndReused() throws Exception {
        // Replaces any registered provider under that name, so the generator call below resolves
        // to the test provider.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        final var g = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        g.initialize(new KeyGenParameterSpec.Builder("alias", 3).build());
        g.generateKeyPair();
        final var ctx = RuntimeEnvironment.getApplication();
        final var prefs = ctx.getSharedPreferences("FlutterSecureKeyStorage", 0);
        final var kw = new KeyWrapper(15, "alias", null, false);

        final var s = new SecureStorageCipher(ctx, kw);
        final var out = s.encryptWithRandomIv("hello".getBytes());
        // 32 bytes is a 16-byte IV followed by one block, because the 5-byte plaintext pads to a
        // single 16-byte block.
        assertEquals(32, out.length);
        final var c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes of the output serve as the IV, and the block after them is the
        // ciphertext.
        c.init(Cipher.DECRYPT_MODE, (Key) s.tertiary, new IvParameterSpec(out, 0, 16));
        assertEquals("hello", new String(c.doFinal(out, 16, 16)));
        final String pref = s.getPreferenceKey(), stored = prefs.getString(pref, null);
        assertNotNull(stored);
        // A second instance with the same alias unwraps the stored key instead of generating a new
        // one, and the stored value stays unchanged.
        assertArrayEquals(key(s), key(new SecureStorageCipher(ctx, kw)));
        assertEquals(stored, prefs.getString(pref, null));

        prefs.edit().putString(pref, "AAAA").commit();
        // A stored value that cannot be unwrapped leads to a fresh key, which is written back over
        // it.
        assertFalse(Arrays.equals(key(s), key(new SecureStorageCipher(ctx, kw))));
        assertNotEquals("AAAA", prefs.getString(pref, "AAAA"));

        prefs.edit().clear().commit();
        assertEquals("No certificate found under alias: none",
                msg(() -> new SecureStorageCipher(ctx, new KeyWrapper(15, "none", null, false))));
        // A missing alias fails before anything is written to preferences.
        assertFalse(prefs.contains(pref));
    }

    @Test
    public void aesCmacRfc4493() {
        final var prf = new SecureStorageCipher(hex("2b7e151628aed2a6abf7158809cf4f3c"));
        final var m = hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
                + "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710");
        assertArrayEquals(hex("bb1d6929e95937287fa37d129b756746"), prf.compute(new byte[0], 16));
        // The cases cover an empty message, exactly one block, a partial last block (40 bytes) and
        // whole blocks.
        assertArrayEquals(hex("070a16b46b4d4144f79bdd9dd04a287c"), prf.compute(Arrays.copyOf(m, 16), 16));
        assertArrayEquals(hex("dfa66747de9ae63030ca32611497c827"), prf.compute(Arrays.copyOf(m, 40), 16));
        assertArrayEquals(hex("51f0bebf7e3b9d92fc49741779363cfe"), prf.compute(m, 16));
        // Asking for 4 bytes returns the first 4 bytes of the full 16-byte tag.
        assertArrayEquals(hex("51f0bebf"), prf.compute(m, 4));
        assertEquals("java.security.InvalidAlgorithmParameterException: outputLength too large, max is 16 bytes",
                assertThrows(Throwable.class, () -> prf.compute(m, 17)).toString());
        assertEquals(BAD, msg(() -> new SecureStorageCipher(new byte[24])));
    }

    @Test
    public void keyBuilders() throws Exception {
        // The expected prefix is one marker byte followed by the four ID bytes in big-endian
        // order, and the marker differs between these two variants.
        assertArrayEquals(hex("0101020304"), prefix(keyed(new AesCmacParameters(32, 16, MacVariant.CMAC_TINK), 32, 0x01020304).buildAesCmacKey()));
        assertArrayEquals(hex("0001020304"), prefix(keyed(p(new HmacParameters(), 20, MacVariant.HMAC_CRUNCHY), 20, 0x01020304).buildHmacKey()));
        // The no-prefix variant with a null ID gives an empty prefix.
        assertEquals(0, prefix(keyed(p(new HmacParameters(), 20, MacVariant.HMAC_NO_PREFIX), 20, null).buildHmacKey()).length);
        final var eax = p(new AesEaxParameters(), 16, AeadVariant.EAX_TINK);
        assertNotNull(keyed(eax, 16, 5).buildAesEaxKey());
        // The key material length must equal the parameters' key size.
        assertEquals("Key size mismatch", msg(() -> keyed(eax, 32, 5).buildAesEaxKey()));
        // Prefixed variants need an ID, while the no-prefix GCM variant below refuses one.
        assertTrue(msg(() -> keyed(eax, 16, null).buildAesEaxKey()).startsWith("Cannot create key without ID"));
        final var gcm = p(new AesGcmParameters(), 32, AeadVariant.GCM_NO_PREFIX);
        assertNotNull(keyed(gcm, 32, null).buildAesGcmKey());
        assertTrue(msg(() -> keyed(gcm, 32, 5).buildAesGcmKey()).startsWith("Cannot create key with ID"));
        assertNotNull(keyed(p(new AesGcmSivParameters(), 16, AeadVariant.GCM_SIV_CRUNCHY), 16, 5).buildAesGcmSivKey());
        final var siv = p(new AesSivParameters(), 64, AesSivVariant.TINK);
        assertNotNull(keyed(siv, 64, 5).buildAesSivKey());
        // Null key material is rejected when the key is built.
        assertTrue(msg(() -> new SecureStorageCipher(siv, null, 5, 9).buildAesSivKey()).startsWith("Cannot build without"));
    }

    @Test
    public void cmacParameters() throws Exception {
        final var b = new SecureStorageCipher(9);
        // Missing fields are reported in order: key size first, then tag size, then variant.
        assertEquals("key size not set", msg(b::buildHmacParameters));
        assertEquals(BAD, msg(() -> b.setKeySize(24)));
        b.setKeySize(32);
        assertEquals("tag size not set", msg(b::buildHmacParameters));
        // secondary holds the tag size and tertiary holds the variant.
        b.secondary = 16;
        assertEquals("variant not set", msg(b::buildHmacParameters));
        b.tertiary = MacVariant.CMAC_TINK;
        final var p = b.buildHmacParameters();
        assertEquals("32 16 CMAC_TINK", p.keySizeBytes + " " + p.tagSizeBytes + " " + p.variant);
    }
}
