/*
 * Status plus a nested info object holding sharepic and url.
 */
package com.zalbezo.gp.bean

data class FloatFBResultData(
    val status: String? = null,
    val info: FloatFBInfo = FloatFBInfo()
)

data class FloatFBInfo(
    val sharepic: String? = null,
    val url: String? = null
)
