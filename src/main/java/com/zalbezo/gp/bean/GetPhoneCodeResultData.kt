/*
 * Status, info and token strings, all defaulting to null.
 */
package com.zalbezo.gp.bean

data class GetPhoneCodeResultData(
    val status: String? = null,
    val info: String? = null,
    val token: String? = null
)
