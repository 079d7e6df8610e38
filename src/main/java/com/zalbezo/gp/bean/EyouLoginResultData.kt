/*
 * Status, code and msg plus sdkuid, all nullable strings defaulting to null.
 */
package com.zalbezo.gp.bean

data class EyouLoginResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val sdkuid: String? = null
)
