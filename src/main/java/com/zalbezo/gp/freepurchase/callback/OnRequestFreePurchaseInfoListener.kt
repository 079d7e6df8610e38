package com.zalbezo.gp.freepurchase.callback

interface OnRequestFreePurchaseInfoListener {
    /**
     * Not bought yet and still on offer
     */
    fun onPurchase(status: String, bannerUrl: String)

    /**
     * Already bought: refund or gift back
     */
    fun onPurchased(status: String, bannerUrl: String)

    fun onExpired()

    fun onError(error: String)
}
