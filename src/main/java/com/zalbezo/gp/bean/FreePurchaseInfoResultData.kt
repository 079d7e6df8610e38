/*
 * Wraps status, code and message around a data object whose purchase, refund and gift-pack states
 * are strings; data defaults to an all-null FreePurchaseInfo.
 */
package com.zalbezo.gp.bean

data class FreePurchaseInfoResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
    val data: FreePurchaseInfo = FreePurchaseInfo()
)

data class FreePurchaseInfo(
    val bannerUrl: String? = null,
    val isPurchasable: String? = null,
    val purchaseStatus: String? = null,
    val refundStatus: String? = null,
    val giftPackStatus: String? = null,
    val googleOrderId: String? = null
)
