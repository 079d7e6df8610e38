/*
 * Status, code and msg text, each null when not supplied.
 */
package com.zalbezo.gp.bean

data class EyouForgetPwdResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null
)
