/*
 * Hashes the text's UTF-8 bytes with MD5 into 32 lowercase hex characters. A negative byte prints
 * as two digits, so -1 becomes "ff".
 */
package com.zalbezo.gp.utils

import java.security.MessageDigest

/**
 * MD5 签名 (lowercase hex)
 */
object MD5Utils {
    fun md5Sign(content: String): String =
        MessageDigest.getInstance("MD5").digest(content.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
