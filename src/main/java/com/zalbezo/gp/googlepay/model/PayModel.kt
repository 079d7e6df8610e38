package com.zalbezo.gp.googlepay.model

import android.app.Activity
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleOrderListener
import com.zalbezo.gp.googlepay.callback.OnRequestGooglePreOrderCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestPayBackCallbackListener

/**
 * Results come back through the listener passed last, never as return values.
 */
interface PayModel {
    /**
     * 服务端下单
     */
    fun getGoogleOrder(
        activity: Activity, sdkUid: String, serverId: String, roleId: String, cpOrderId: String,
        sku: String, product: String, amount: String, coin: String, cText: String, skuType: String,
        isConsumeOrder: String, onRequestGoogleOrderListener: OnRequestGoogleOrderListener
    )

    /**
     * 服务端验单
     */
    fun getGoogleCallBack(
        activity: Activity, orderId: String, packageName: String, receiptToken: String,
        payAccountRegion: String, payAccount: String, payCurrency: String,
        onRequestGoogleCallbackListener: OnRequestGoogleCallbackListener
    )

    /**
     * 补单验单
     */
    fun getPayBackCallBack(
        activity: Activity, orderId: String, packageName: String, receiptToken: String,
        onRequestPayBackCallbackListener: OnRequestPayBackCallbackListener
    )

    /**
     * 预注册奖励
     */
    fun getGooglePreOrderReward(
        activity: Activity, sdkUid: String, serverId: String, roleId: String, packageName: String,
        sku: String, receiptToken: String,
        onRequestGooglePreOrderCallbackListener: OnRequestGooglePreOrderCallbackListener
    )
}
