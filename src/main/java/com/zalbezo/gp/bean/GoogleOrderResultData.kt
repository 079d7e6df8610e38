/*
 * Status fields plus order data. Unlike the sibling beans, data itself defaults to null, so
 * readers must null-check it.
 */
package com.zalbezo.gp.bean

data class GoogleOrderResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
    val data: GoogleOrderData? = null
)

data class GoogleOrderData(
    val eyOrderId: String? = null,
    val sku: String? = null,
    val amount: String? = null
)
