/*
 * Status, code and info strings; all default to null, allowing a no-argument instance.
 */
package com.zalbezo.gp.bean

data class CheckPhoneResultData(
    val status: String? = null,
    val code: String? = null,
    val info: String? = null
)
