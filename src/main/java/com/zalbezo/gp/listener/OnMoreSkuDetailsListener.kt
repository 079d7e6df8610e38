package com.zalbezo.gp.listener

/**
 * 多商品价格查询回调
 */
interface OnMoreSkuDetailsListener {
    /**
     * prices: sku -> formatted price
     */
    fun onMoreSkuDetailsSuccess(prices: Map<String, String>)

    fun onMoreSkuDetailsFail(error: String)
}
