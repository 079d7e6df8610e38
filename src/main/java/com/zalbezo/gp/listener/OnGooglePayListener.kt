package com.zalbezo.gp.listener

/**
 * 谷歌支付结果回调（EyouApi.setOnGooglePayListener）
 */
interface OnGooglePayListener {
    /**
     * orderId: the Eyou order id of the purchase (the sku for a pre-order reward)
     */
    fun onPaySuccess(orderId: String)

    fun onPayFail(error: String)
}
