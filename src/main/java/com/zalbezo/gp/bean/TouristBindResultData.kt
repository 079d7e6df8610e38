/*
 * Status and info strings, both nullable and null by default.
 */
package com.zalbezo.gp.bean

data class TouristBindResultData(
    val status: String? = null,
    val info: String? = null
)
