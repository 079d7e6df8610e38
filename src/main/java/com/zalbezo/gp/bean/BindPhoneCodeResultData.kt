/*
 * Status and info strings of a result, each null unless given.
 */
package com.zalbezo.gp.bean

data class BindPhoneCodeResultData(
    val status: String? = null,
    val info: String? = null
)
