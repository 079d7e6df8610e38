/*
 * Contract for two free-purchase requests: an info lookup keyed by server, role, SDK uid and sku
 * that reports to an info listener, and an action request keyed by order id and action that
 * reports to an action listener.
 */
package com.zalbezo.gp.freepurchase.model

import android.app.Activity

import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseActionListener
import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseInfoListener

interface FreePurchaseModel {

    /**
     * Request free purchase info
     */
    fun getFreePurchaseInfo(
        activity: Activity, serverId: String, roleId: String,
        sdkUid: String, sku: String, onRequestFreePurchaseInfoListener: OnRequestFreePurchaseInfoListener
    )

    /**
     * Request free purchase action
     */
    fun getFreePurchaseAction(
        activity: Activity, serverId: String, roleId: String,
        sdkUid: String, orderId: String, action: String,
        onRequestFreePurchaseActionListener: OnRequestFreePurchaseActionListener
    )
}
