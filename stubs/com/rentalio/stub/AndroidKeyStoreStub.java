// Stand-in for Android's hardware-backed "AndroidKeyStore" provider on the JVM (Robolectric has none): EC keys in memory.
package com.rentalio.stub;

import android.security.keystore.KeyGenParameterSpec;
import java.io.*;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class AndroidKeyStoreStub extends KeyStoreSpi {
    private static final String NAME = "AndroidKeyStore";
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();
    private static final Provider PROVIDER = new Provider(NAME, "1.0", "in-memory stand-in") {
        {
            offer("KeyStore", NAME, AndroidKeyStoreStub::new);
            offer("KeyPairGenerator", "EC", Generator::new);
        }

        // Engines are made directly: lookup by class name fails across Robolectric's sandbox class loaders.
        void offer(String type, String algorithm, Supplier<Object> engine) {
            putService(new Service(this, type, algorithm, getClass().getName(), null, null) {
                public Object newInstance(Object ignored) { return engine.get(); }
            });
        }
    };

    private AndroidKeyStoreStub() {}

    /** Adds the provider once; a copy left by another sandbox class loader is replaced. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) != PROVIDER) {
            Security.removeProvider(NAME);
            Security.addProvider(PROVIDER);
        }
    }

    public static void clear() { KEYS.clear(); }

    /** A chain of one certificate that carries only the public key and has no signature. */
    public Certificate[] engineGetCertificateChain(String alias) {
        KeyPair pair = KEYS.get(alias);
        return pair == null ? null : new Certificate[] {new Certificate("X.509") {
            public byte[] getEncoded() { return pair.getPublic().getEncoded(); }
            public PublicKey getPublicKey() { return pair.getPublic(); }
            public String toString() { return "stand-in certificate"; }
            public void verify(PublicKey k) throws SignatureException { throw new SignatureException("unsigned"); }
            public void verify(PublicKey k, String p) throws SignatureException { verify(k); }
        }};
    }

    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
        Certificate[] chain = engineGetCertificateChain(alias);
        return chain == null ? null : new KeyStore.PrivateKeyEntry(KEYS.get(alias).getPrivate(), chain);
    }
    public Key engineGetKey(String alias, char[] p) {
        KeyPair pair = KEYS.get(alias);
        return pair == null ? null : pair.getPrivate();
    }
    public Certificate engineGetCertificate(String alias) {
        Certificate[] chain = engineGetCertificateChain(alias);
        return chain == null ? null : chain[0];
    }
    public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    public boolean engineIsCertificateEntry(String alias) { return false; }
    public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    public int engineSize() { return KEYS.size(); }
    /**
     * Always null here, unlike the Android keystore, which reports when the entry was created.
     */
    public Date engineGetCreationDate(String alias) { return null; }
    public String engineGetCertificateAlias(Certificate c) { return null; }
    /**
     * Ignores its arguments, unlike the Android keystore, which rejects a non-null stream.
     */
    public void engineLoad(InputStream in, char[] p) {}
    public void engineLoad(KeyStore.LoadStoreParameter p) {}
    public void engineStore(OutputStream out, char[] p) { throw new UnsupportedOperationException(); }
    /**
     * Importing keys is refused here, while the Android keystore accepts private key entries.
     */
    public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw new UnsupportedOperationException(); }
    public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
    public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }

    /** Makes a secp256r1 pair with the JDK's EC generator, kept under the spec's alias. */
    private static final class Generator extends KeyPairGeneratorSpi {
        private String alias;

        public void initialize(int keySize, SecureRandom r) { alias = null; }
        public void initialize(AlgorithmParameterSpec spec, SecureRandom r) throws InvalidAlgorithmParameterException {
            if (!(spec instanceof KeyGenParameterSpec s)) throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
            alias = s.getKeystoreAlias();
        }
        /**
         * Only the alias is taken from the spec and the pair is always secp256r1, whereas the
         * Android keystore honors the spec's key size, curve and purposes.
         */
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("EC");
                jdk.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair pair = jdk.generateKeyPair();
                KEYS.put(Objects.requireNonNull(alias, "needs a KeyGenParameterSpec"), pair);
                return pair;
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }
    }
}
