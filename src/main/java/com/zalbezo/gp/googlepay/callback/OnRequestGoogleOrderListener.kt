package com.zalbezo.gp.googlepay.callback

interface OnRequestGoogleOrderListener {
    /**
     * skuType and isConsumeOrder are the values the order was asked with.
     */
    fun onGetOrderIdSuccess(eyOrderId: String, sku: String, amount: String, skuType: String, isConsumeOrder: String)

    fun onGetOrderIdError(error: String)
}
