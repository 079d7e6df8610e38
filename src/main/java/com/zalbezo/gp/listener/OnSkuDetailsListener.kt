package com.zalbezo.gp.listener

/**
 * 单商品价格查询回调
 */
interface OnSkuDetailsListener {
    /**
     * price: the formatted price billing shows for the sku
     */
    fun onSkuDetailsSuccess(price: String)

    fun onSkuDetailsFail(error: String)
}
