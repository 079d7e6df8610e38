/*
 * Payment parameters from the game. Every field defaults to an empty string, so checkParam fails
 * until the six required fields are set.
 */
package com.zalbezo.gp.model

/**
 * 支付参数，由游戏传入
 */
data class PayParam(
    var serverId: String = "",
    var roleid: String = "",
    var sdkuid: String = "",
    var product: String = "",
    var amount: String = "",
    var googleSku: String = "",
    var cpNotifyUrl: String = "",
    var ctext: String = ""
) {
    /**
     * 区服、角色、用户、商品、金额、谷歌商品id 不能为空；cpNotifyUrl 与 ctext 可为空
     */
    fun checkParam(): Boolean {
        // Only emptiness is checked, so a single space or a non-numeric amount still passes.
        return serverId.isNotEmpty() && roleid.isNotEmpty() && sdkuid.isNotEmpty() &&
                product.isNotEmpty() && amount.isNotEmpty() && googleSku.isNotEmpty()
    }
}
