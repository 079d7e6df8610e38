/*
 * Carries status, code and message, all nullable and null by default.
 */
package com.zalbezo.gp.bean

data class CodeData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null
)
