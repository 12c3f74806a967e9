/*
 * Creates and reads AES keys held in the Android Keystore under an alias, and builds a Cipher
 * whose transformation pairs AES with the given block mode and padding.
 */
package app.keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.Key
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class AndroidKeyStoreAes(
	alias: String,
	blockMode: BlockMode,
	encryptionPadding: EncryptionPadding
) : KeyStoreCipher(alias, blockMode, encryptionPadding) {
	/**
	 * For example, raw values "CBC" and "PKCS7Padding" give "AES/CBC/PKCS7Padding", which should
	 * match what createKey allowed for the key.
	 */
	override fun getCipher(blockMode: BlockMode, encryptionPadding: EncryptionPadding): Cipher =
		Cipher.getInstance("AES/${blockMode.rawValue}/${encryptionPadding.rawValue}")

	override fun getKeyStore() = KeyStore.getInstance("AndroidKeyStore")

	override fun createKey(alias: String, blockMode: BlockMode, encryptionPadding: EncryptionPadding) {
		val keyGenerator: KeyGenerator =
			KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
		// The key is limited to encrypt and decrypt with one block mode and padding.
		val parameterSpec = KeyGenParameterSpec.Builder(
			alias,
			KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
		)
			.setBlockModes(blockMode.rawValue)
			.setEncryptionPaddings(encryptionPadding.rawValue)
			.build()

		keyGenerator.init(parameterSpec)
		// The returned key is discarded because the keystore keeps it under the alias.
		keyGenerator.generateKey()
	}

	/**
	 * A missing alias yields null, so the cast throws.
	 */
	override fun getKey(keyStore: KeyStore, alias: String): Key {
		return keyStore.getKey(alias, null) as SecretKey
	}

	override fun retrieveKey(keyStore: KeyStore, alias: String): Key =
		keyStore.getKey(alias, null) as SecretKey
}
