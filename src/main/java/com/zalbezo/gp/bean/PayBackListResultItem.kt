package com.zalbezo.gp.bean

/**
 * 一笔待补款的订单：重新购买 sku 后按 eyOrderId 上报
 */
data class PayBackListResultItem(
    val eyOrderId: String? = null,
    val sku: String? = null,
    val productName: String? = null,
    val amount: String? = null
)
