/*
 * Small string helpers: a null-or-empty check, an email pattern match, and joining a map into k=v
 * pairs separated by & before encrypting them with AESEncode.
 */
package com.zalbezo.gp.utils

/**
 * 字符串工具
 */
object StringUtils {
    private val EMAIL_REGEX = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    fun isNullOrEmpty(str: String?): Boolean = str == null || str.isEmpty()

    fun isEmail(email: String): Boolean = EMAIL_REGEX.matches(email)

    /**
     * 拼接参数 k=v&k=v 并加密
     */
    fun spliceParam(params: Map<String, String>): String {
        // Keys and values are joined as they are, in the map's iteration order.
        val str = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        return AESEncode().encrypt(str)
    }
}
