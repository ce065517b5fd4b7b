/*
 * Builds protobuf keysets by hand and checks how SecureStorageCipher reads and validates them and
 * turns them into a pseudo-random function. msg writes pairs of field number and value with
 * CodedOutputStream. key and prf nest those pairs into key entries and key material. read encrypts
 * a keyset with AES-GCM under MK and frames it as an encrypted keyset, while handle parses a plain
 * keyset directly. Tests compare PRF output with a cipher built straight from the raw key bytes
 * and match each invalid case by its error message.
 */
package app.dispatch;

import static org.junit.Assert.*;

import aead.KeysetAead;
import com.google.protobuf.CodedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import keysets.KeyEntry;
import keysets.KeysetReader;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import prf.PseudoRandomFunction;
import proto.Keyset;

@RunWith(RobolectricTestRunner.class)
public class KeysetTest {
    static final String URL = "type.googleapis.com/google.crypto.tink.AesCmacPrfKey";
    static final SecretKeySpec MK = new SecretKeySpec(new byte[16], "AES");
    /**
     * Decrypts by using the first 12 bytes as the GCM nonce and the rest as ciphertext with its
     * tag; the associated data ad is not used.
     */
    static final KeysetAead AEAD = (c, ad) -> gcm(2, c, 0, 12).doFinal(c, 12, c.length - 12);
    /**
     * K1 is 16 bytes and K2 is 32, the two sizes Validators accepts.
     */
    static final byte[] K1 = new byte[16], K2 = new byte[32], D = "data".getBytes();

    static {
        K1[0] = 1;
        K2[0] = 2;
    }

    /**
     * mode is a Cipher constant (1 encrypts, 2 decrypts); the nonce is len bytes of iv starting at
     * off, with a 128-bit tag.
     */
    static Cipher gcm(int mode, byte[] iv, int off, int len) throws GeneralSecurityException {
        final Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, MK, new GCMParameterSpec(128, iv, off, len));
        return c;
    }

    /**
     * Arguments alternate field number and value: an Integer becomes a varint field, a String a
     * string field, and anything else a byte-array field, which is also how nested messages are
     * written.
     */
    static byte[] msg(Object... f) throws IOException {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        final CodedOutputStream o = CodedOutputStream.newInstance(b);
        for (int i = 0; i < f.length; i += 2) {
            final int n = (Integer) f[i];
            if (f[i + 1] instanceof Integer) o.writeUInt32(n, (Integer) f[i + 1]);
            else if (f[i + 1] instanceof String) o.writeString(n, (String) f[i + 1]);
            else o.writeByteArray(n, (byte[]) f[i + 1]);
        }
        o.flush();
        return b.toByteArray();
    }

    // status 1 ENABLED 2 DISABLED; prefix 1 TINK 3 RAW
    static byte[] key(String url, byte[] value, int status, int id, int prefix) throws IOException {
        // The inner message is the key data: type URL at 1, value at 2 and 1 at 3. The outer
        // message adds status at 2, key id at 3 and prefix at 4.
        return msg(1, msg(1, url, 2, value, 3, 1), 2, status, 3, id, 4, prefix);
    }

    static byte[] prf(int version, byte[] k) throws IOException {
        // Key material: version at field 1 and the raw key at field 2.
        return msg(1, version, 2, k);
    }

    /**
     * Encrypts the keyset with a fresh random 12-byte nonce, puts the nonce in front of the
     * ciphertext, and places the result at field 2 of an encrypted keyset whose field 3 holds a
     * nested message with field 1 set to 5; AEAD undoes this framing.
     */
    static SecureStorageCipher read(byte[] keyset) throws Exception {
        final byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        final byte[] ct = gcm(1, iv, 0, 12).doFinal(keyset);
        final byte[] all = new byte[12 + ct.length];
        System.arraycopy(iv, 0, all, 0, 12);
        System.arraycopy(ct, 0, all, 12, ct.length);
        final KeysetReader r = new KeysetReader();
        r.input = new ByteArrayInputStream(msg(3, msg(1, 5), 2, all));
        return SecureStorageCipher.readKeyset(r, AEAD);
    }

    /**
     * Primary id goes at field 1 and each key as a repeated field 2, so two keys give {1, primary,
     * 2, k0, 2, k1}.
     */
    static SecureStorageCipher handle(int primary, byte[]... keys) throws Exception {
        final Object[] f = new Object[2 + 2 * keys.length];
        f[0] = 1;
        f[1] = primary;
        for (int i = 0; i < keys.length; i++) {
            f[2 + 2 * i] = 2;
            f[3 + 2 * i] = keys[i];
        }
        return SecureStorageCipher.fromKeyset(Keyset.parseFrom(msg(f), null));
    }

    /**
     * Asserts the exception type and that its message contains the text, and prints the message if
     * it does not.
     */
    static void fails(Class<? extends Throwable> type, String message, ThrowingRunnable r) {
        final String m = assertThrows(type, r).getMessage();
        assertTrue(m, m.contains(message));
    }

    static void primitiveFails(String message, SecureStorageCipher h) {
        fails(GeneralSecurityException.class, message, () -> h.getPrimitive(PseudoRandomFunction.class));
    }

    @Test
    public void encryptedKeysetGivesPrf() throws Exception {
        // Key 42 is enabled, uses the RAW prefix and is also the primary.
        final SecureStorageCipher h = read(msg(1, 42, 2, key(URL, prf(0, K1), 1, 42, 3)));
        final PseudoRandomFunction f = (PseudoRandomFunction) h.getPrimitive(PseudoRandomFunction.class);
        // The keyset's PRF must give the same 16 output bytes as a PRF built directly from K1.
        assertArrayEquals(new SecureStorageCipher(K1).compute(D, 16), f.compute(D, 16));
        assertEquals("KeysetInfo{primaryKeyId=42, keys=[{typeUrl=" + URL
                + ", status=ENABLED, keyId=42, outputPrefixType=RAW}]}", h.toString());
    }

    @Test
    public void readKeysetErrors() throws Exception {
        final KeysetReader r = new KeysetReader();
        // An encrypted keyset with no ciphertext field at all.
        r.input = new ByteArrayInputStream(msg(3, msg(1, 5)));
        fails(GeneralSecurityException.class, "empty keyset", () -> SecureStorageCipher.readKeyset(r, AEAD));
        // A truncated plaintext is reported as corrupted key material, while a well-formed keyset
        // holding only a primary id is reported as empty.
        fails(GeneralSecurityException.class, "invalid keyset, corrupted key material", () -> read(new byte[]{18, 5}));
        fails(GeneralSecurityException.class, "empty keyset", () -> read(msg(1, 42)));
        // Truncated outer input fails while protobuf is parsing, with IOException rather than
        // GeneralSecurityException.
        r.input = new ByteArrayInputStream(new byte[]{18, 9, 1});
        assertThrows(IOException.class, () -> SecureStorageCipher.readKeyset(r, AEAD));
        // 40 bytes that were never encrypted under MK fail authentication.
        r.input = new ByteArrayInputStream(msg(2, new byte[40]));
        assertThrows(GeneralSecurityException.class, () -> SecureStorageCipher.readKeyset(r, AEAD));
    }

    @Test
    public void fromKeysetSlotsAndPrimary() throws Exception {
        // Slot 0 is a TINK-prefix key with K2, slot 1 the RAW primary, slot 2 a disabled but valid
        // key. Slots 3 to 7 have status 0, status 9, material version 1, a 20-byte key, and an
        // unknown type URL with status 3.
        final SecureStorageCipher h = handle(42, key(URL, prf(0, K2), 1, 7, 1), key(URL, prf(0, K1), 1, 42, 3),
                key(URL, prf(0, K1), 2, 8, 1), key(URL, prf(0, K1), 0, 9, 3), key(URL, prf(0, K1), 9, 10, 3),
                key(URL, prf(1, K1), 2, 11, 3), key(URL, prf(0, new byte[20]), 2, 12, 3), key("x", prf(0, K1), 3, 13, 3));
        final List e = (List) h.secondary;
        // Every key gets a slot, in input order, even when that slot is null.
        assertEquals(8, e.size());
        // A TINK-prefix key carries its id as idRequirement, and a RAW key carries none.
        assertEquals(Integer.valueOf(7), ((KeyEntry) e.get(0)).key.idRequirement);
        assertNull(((KeyEntry) e.get(1)).key.idRequirement);
        assertNotNull(e.get(2));
        // Unknown statuses, version 1 material, a 20-byte key and an unknown type all leave null
        // slots, while the disabled valid key in slot 2 still has an entry.
        for (int i = 3; i < 8; i++) assertNull(e.get(i));
        // The PRF comes from the primary, id 42, even though key 7 is listed first.
        final PseudoRandomFunction f = (PseudoRandomFunction) h.getPrimitive(PseudoRandomFunction.class);
        assertArrayEquals(new SecureStorageCipher(K1).compute(D, 16), f.compute(D, 16));
    }

    @Test
    public void getPrimitiveErrors() throws Exception {
        final byte[] ok = key(URL, prf(0, K1), 1, 42, 3);
        // Each case builds a handle without error and fails only when the primitive is requested;
        // here key 42 appears twice.
        primitiveFails("keyset contains multiple primary keys", handle(42, ok, ok));
        primitiveFails("keyset must contain at least one ENABLED key", handle(42, key(URL, prf(0, K1), 2, 42, 3)));
        // Primary id 43 matches no key.
        primitiveFails("keyset doesn't contain a valid primary key", handle(43, ok));
        // Prefix 0 is not one of the known prefixes.
        primitiveFails("key 42 has unknown prefix", handle(42, key(URL, prf(0, K1), 1, 42, 0)));
        // This key entry has no field 1, so it has no key data.
        primitiveFails("key 7 has no key data", read(msg(1, 7, 2, msg(2, 1, 3, 7, 4, 1))));
        // A second enabled key of an unknown type makes the whole request fail, not just that key.
        primitiveFails("Unable to get primitive", handle(42, ok, key("x", prf(0, K1), 1, 5, 1)));
        // Key material at version 1 is rejected as an invalid key.
        primitiveFails("Invalid AesCmacPrfKey", handle(42, key(URL, prf(1, K1), 1, 42, 3)));
        final SecureStorageCipher h = handle(42, ok);
        // Requesting Runnable finds no wrapper and fails.
        fails(GeneralSecurityException.class, "No wrapper found for java.lang.Runnable", () -> h.getPrimitive(Runnable.class));
    }
}
