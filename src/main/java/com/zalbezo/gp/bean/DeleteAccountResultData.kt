/*
 * Status, code and message of a result; every field may be null.
 */
package com.zalbezo.gp.bean

data class DeleteAccountResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null
)
