/*
 * Only status and message, both nullable with null defaults.
 */
package com.zalbezo.gp.bean

data class EyouAccountBindResultData(
    val status: String? = null,
    val message: String? = null
)
