package com.zalbezo.gp.utils

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES 加解密 (AES/CBC/PKCS5Padding), the cipher text as Base64 text. The key and IV are
 * placeholders: the real values are agreed with the game server.
 */
class AESEncode {
    companion object {
        private const val AES_KEY_PLACEHOLDER = "AES_KEY_PLACEHOLDER"
        private const val AES_IV_PLACEHOLDER = "AES_IV_PLACEHOLDER"
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    }

    private fun cipher(mode: Int): Cipher {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // AES-128: the first 16 bytes of the key and IV texts
        val key = SecretKeySpec(AES_KEY_PLACEHOLDER.toByteArray().copyOf(16), "AES")
        cipher.init(mode, key, IvParameterSpec(AES_IV_PLACEHOLDER.toByteArray().copyOf(16)))
        return cipher
    }

    fun encrypt(content: String): String =
        Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(content.toByteArray()))

    /**
     * Empty or undecodable text gives "" (e.g. no password stored yet).
     */
    fun decrypt(content: String): String {
        if (content.isEmpty()) return ""
        return try {
            String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content)))
        } catch (e: Exception) {
            LogUtil.d("decrypt error:${e.message}")
            ""
        }
    }
}
