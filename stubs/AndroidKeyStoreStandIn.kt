/*
 * Stand-in for the Android Keystore, device hardware that Robolectric lacks: a java.security.Provider
 * named "AndroidKeyStore" whose KeyStore holds keys in memory and whose AES KeyGenerator makes a key
 * of the KeyGenParameterSpec's size and keeps it under the spec's alias. The tests and the start
 * register it with Security.addProvider, so that SecurityManager's own code runs unchanged.
 */
package com.welvolin.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

@Suppress("DEPRECATION")
class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", 1.0, "In-memory stand-in for the Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", InMemoryKeyStore::class.java.name)
        put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
    }

    private companion object {
        /**
         * Keys live only in this process-wide map, shared by every KeyStore instance and lost when
         * the process ends, while the Android Keystore keeps them on the device.
         */
        val keys = ConcurrentHashMap<String, Key>()
    }

    class InMemoryKeyStore : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("only keys are kept")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("only keys are kept")
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
    }

    class AesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
            random?.let { this.random = it }
        }
        override fun engineInit(random: SecureRandom?) =
            throw UnsupportedOperationException("the Android Keystore needs a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("the Android Keystore needs a KeyGenParameterSpec")

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "not initialised" }
            val bytes = ByteArray((if (spec.keySize > 0) spec.keySize else 128) / 8).also(random::nextBytes)
            // Returns a SecretKeySpec with readable bytes and ignores the spec's purposes and
            // modes; a real Android Keystore key gives null from getEncoded and is bound by those
            // settings.
            return SecretKeySpec(bytes, "AES").also { keys[spec.keystoreAlias] = it }
        }
    }
}
