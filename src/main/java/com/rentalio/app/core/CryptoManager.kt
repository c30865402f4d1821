/*
 * Manages one EC signing key pair stored in the Android Keystore under a fixed alias.
 * getOrCreateHardwarePublicKey must run before signPayload. On its first call it generates the
 * pair, and on later calls it reads the public key from the stored certificate. Either way it
 * returns the encoded public key as Base64 without line breaks. signPayload loads the private key
 * under the same alias and returns a Base64 SHA256withECDSA signature over the UTF-8 bytes of a
 * string.
 */
package com.rentalio.app.core

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature

object CryptoManager {
    private const val ALIAS = "tunc_hardware_auth_key"
    private const val KEY_PROVIDER = "AndroidKeyStore"
    private const val SIGNING_ALGORITHM = "SHA256withECDSA"

    fun getOrCreateHardwarePublicKey(): String {
        // load(null) is required before the AndroidKeyStore can be queried; it takes no stream or
        // password.
        val keyStore = KeyStore.getInstance(KEY_PROVIDER).apply {
            load(null)
        }

        if (keyStore.containsAlias(ALIAS)) {
            // The cast assumes the alias holds a private key entry; any other entry type throws
            // here.
            val entry = keyStore.getEntry(ALIAS, null) as KeyStore.PrivateKeyEntry
            return Base64.encodeToString(entry.certificate.publicKey.encoded, Base64.NO_WRAP)
        }

        val keyPairGenerator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_EC,
            KEY_PROVIDER
        )
        
        // The key is limited to sign and verify with SHA-256. Because no user authentication is
        // required, signing needs no lock-screen or biometric prompt.
        val parameterSpec = KeyGenParameterSpec.Builder(
            ALIAS,
            KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
        ).apply {
            setDigests(KeyProperties.DIGEST_SHA256)
            setUserAuthenticationRequired(false)
        }.build()

        keyPairGenerator.initialize(parameterSpec)
        val keyPair = keyPairGenerator.generateKeyPair()
        
        return Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP)
    }

    fun signPayload(dataString: String): String {
        val keyStore = KeyStore.getInstance(KEY_PROVIDER).apply { load(null) }
        // If the key was never created, getEntry yields null and this cast throws instead of
        // returning a signature.
        val entry = keyStore.getEntry(ALIAS, null) as KeyStore.PrivateKeyEntry
        val privateKey = entry.privateKey
        
        val signer = Signature.getInstance(SIGNING_ALGORITHM).apply {
            initSign(privateKey)
            update(dataString.toByteArray(Charsets.UTF_8))
        }
        
        val signatureBytes = signer.sign()
        return Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
    }
}
