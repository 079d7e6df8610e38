/*
 * Uses android.util.Base64 with NO_WRAP in both directions. decode throws IllegalArgumentException
 * on malformed text.
 */
package com.zalbezo.gp.utils

/**
 * Base64 text without line breaks.
 */
object Base64 {
    fun encode(data: ByteArray): String = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)

    fun decode(text: String): ByteArray = android.util.Base64.decode(text, android.util.Base64.NO_WRAP)
}
