/*
 * Status and info of a result; both strings default to null.
 */
package com.zalbezo.gp.bean

data class UpdatePwdByPhoneResultData(
    val status: String? = null,
    val info: String? = null
)
