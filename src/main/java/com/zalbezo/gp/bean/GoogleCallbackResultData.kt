/*
 * Status, code and message; each field is a nullable string.
 */
package com.zalbezo.gp.bean

data class GoogleCallbackResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null
)
