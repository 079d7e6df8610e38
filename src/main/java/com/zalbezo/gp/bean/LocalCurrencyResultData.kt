/*
 * Status, code, continentId, ip and ipGeo, each a nullable string.
 */
package com.zalbezo.gp.bean

data class LocalCurrencyResultData(
    val status: String? = null,
    val code: String? = null,
    val continentId: String? = null,
    val ip: String? = null,
    val ipGeo: String? = null
)
