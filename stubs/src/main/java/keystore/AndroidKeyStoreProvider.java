// Stand-in for the Android keystore (KeyStore and RSA KeyPairGenerator "AndroidKeyStore").
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {
    /**
     * Static and in memory only, so entries vanish with the process; the Android keystore keeps
     * them across restarts.
     */
    private static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the Android keystore");
        put("KeyStore.AndroidKeyStore", Spi.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    private static Object part(String alias, int index) {
        final Object[] entry = ENTRIES.get(alias);
        return entry == null ? null : entry[index];
    }

    public static class Spi extends KeyStoreSpi {
        public Spi() {
        }

        public void engineLoad(InputStream stream, char[] password) {
        }

        public void engineLoad(KeyStore.LoadStoreParameter param) {
        }

        public Key engineGetKey(String alias, char[] password) {
            return (Key) part(alias, 0);
        }

        public Certificate engineGetCertificate(String alias) {
            return (Certificate) part(alias, 1);
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            final Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        public int engineSize() {
            return ENTRIES.size();
        }

        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        public String engineGetCertificateAlias(Certificate cert) {
            for (final Map.Entry<String, Object[]> entry : ENTRIES.entrySet()) {
                if (entry.getValue()[1] == cert) {
                    return entry.getKey();
                }
            }
            return null;
        }

        public Date engineGetCreationDate(String alias) {
            return (Date) part(alias, 2);
        }

        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Importing is refused here; the Android keystore accepts PrivateKey and SecretKey
            // entries.
            throw new UnsupportedOperationException("keys come only from the key pair generator");
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys come only from the key pair generator");
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // The Android keystore stores trusted certificates here instead of throwing.
            throw new UnsupportedOperationException("keys come only from the key pair generator");
        }

        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the store is in memory only");
        }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize;

        public Generator() {
        }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            final KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            // Only the alias and key size are read; purposes, digests and paddings are ignored.
            keySize = spec.getKeySize() > 0 ? spec.getKeySize() : 2048;
        }

        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec with a keystore alias is required");
        }

        public KeyPair generateKeyPair() {
            try {
                final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(keySize);
                final KeyPair pair = generator.generateKeyPair();
                // This private key can be exported; Android keystore private keys return null from
                // getEncoded.
                ENTRIES.put(alias, new Object[] {pair.getPrivate(), new PublicKeyCertificate(pair.getPublic()), new Date()});
                return pair;
            } catch (Exception e) {
                throw new ProviderException(e);
            }
        }
    }

    public static class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        public PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        public PublicKey getPublicKey() {
            return publicKey;
        }

        /**
         * Returns the public key's encoding, not an X.509 certificate's DER.
         */
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        /**
         * Never checks a signature, unlike a real X.509 verify, which throws on a mismatch.
         */
        public void verify(PublicKey key) {
        }

        public void verify(PublicKey key, String sigProvider) {
        }

        public String toString() {
            return "PublicKeyCertificate[" + publicKey.getAlgorithm() + "]";
        }
    }
}
