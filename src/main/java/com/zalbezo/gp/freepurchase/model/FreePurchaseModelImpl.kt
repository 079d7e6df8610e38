/*
 * Queries and updates a player's free-purchase state on the server. Each method puts the game,
 * user, server and role identifiers and the saved language into a JSON object and encrypts it into
 * one "payload" form field. It then calls HttpUtils.doRequest with a listener whose suspend
 * onStart fetches through the shared repository and stores the reply in a lateinit property.
 * onResult reads that property and turns it into listener callbacks, so it depends on onStart
 * having assigned it first, while onError reports a localized network error.
 */
package com.zalbezo.gp.freepurchase.model

import android.app.Activity

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FreePurchaseActionResultData
import com.zalbezo.gp.bean.FreePurchaseInfoResultData
import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseActionListener
import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseInfoListener
import com.zalbezo.gp.network.HttpUtils
import com.zalbezo.gp.network.OnResponseListener
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

import org.json.JSONObject

class FreePurchaseModelImpl : FreePurchaseModel {
    /**
     * Created on first use and shared by both request methods of this instance.
     */
    val freePurchaseRepository: EyouRepository by lazy {
        EyouRepository()
    }

    /**
     * Assigned in the info request's onStart and read in its onResult; reading it before any
     * assignment throws UninitializedPropertyAccessException, and overlapping requests on one
     * instance share this single slot.
     */
    lateinit var freePurchaseInfoResultData: FreePurchaseInfoResultData
    lateinit var freePurchaseActionResultData: FreePurchaseActionResultData

    override fun getFreePurchaseInfo(activity: Activity, serverId: String, roleId: String, sdkUid: String, sku: String, onRequestFreePurchaseInfoListener: OnRequestFreePurchaseInfoListener) {
        val jsonObject = JSONObject()
        jsonObject.put("game_id", activity.getString(R.string.zalbezo_id))
        jsonObject.put("user_id", sdkUid)
        jsonObject.put("server_id", serverId)
        jsonObject.put("role_id", roleId)
        jsonObject.put("sku", sku)
        // Falls back to "en-US" when no language has been saved under "lang".
        jsonObject.put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        LogUtil.d("getFreePurchaseInfo params:$jsonObject")
        val map = HashMap<String, String>()
        // Only the encrypted JSON text is sent; the individual fields are not sent as separate
        // form values.
        map["payload"] = AESEncode().encrypt(jsonObject.toString())
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFreePurchaseInfo onStart")
                freePurchaseInfoResultData = freePurchaseRepository.getFreePurchaseInfo(map)
            }

            override fun onResult() {
                LogUtil.d("getFreePurchaseInfo onResult:$freePurchaseInfoResultData")
                // Success requires both status "1" and code "100"; any other pair, such as status
                // "1" with code "200", goes to onError with the server message.
                if (freePurchaseInfoResultData.status == "1" && freePurchaseInfoResultData.code == "100") {
                    // If any of these fields is null, Kotlin's toString yields the text "null",
                    // which is what then gets saved and compared.
                    val bannerUrl = freePurchaseInfoResultData.data.bannerUrl.toString()
                    val purchasable = freePurchaseInfoResultData.data.isPurchasable.toString()
                    val purchaseStatus = freePurchaseInfoResultData.data.purchaseStatus.toString()
                    val refundStatus = freePurchaseInfoResultData.data.refundStatus.toString()
                    val giftPackStatus = freePurchaseInfoResultData.data.giftPackStatus.toString()
                    val googleOrderId = freePurchaseInfoResultData.data.googleOrderId.toString()
                    // Saved before any callback runs, so the stored values are already current
                    // when the listener is called.
                    SpUtils.putSpValue(activity, "isPurchasable", purchasable)
                    SpUtils.putSpValue(activity, "purchaseStatus", purchaseStatus)
                    SpUtils.putSpValue(activity, "refundStatus", refundStatus)
                    SpUtils.putSpValue(activity, "giftPackStatus", giftPackStatus)
                    SpUtils.putSpValue(activity, "googleOrderId", googleOrderId)
                    // For example, purchaseStatus "0" with isPurchasable "0" calls onExpired, "0"
                    // with any other value calls onPurchase, and "1" calls onPurchased; any other
                    // status, such as "2", calls no listener method.
                    if (purchaseStatus == "0") {
                        if (purchasable == "0") {
                            onRequestFreePurchaseInfoListener.onExpired()
                        } else {
                            onRequestFreePurchaseInfoListener.onPurchase(purchaseStatus, bannerUrl)
                        }
                    } else if (purchaseStatus == "1") {
                        onRequestFreePurchaseInfoListener.onPurchased(purchaseStatus, bannerUrl)
                    }
                } else {
                    val message = freePurchaseInfoResultData.message.toString()
                    onRequestFreePurchaseInfoListener.onError(message)
                }
            }

            override fun onError() {
                // Reached on a transport failure rather than a server reply, so the listener gets
                // the localized network error text.
                onRequestFreePurchaseInfoListener.onError(activity.getString(R.string.network_error_text))
            }

        }, true)
    }

    /**
     * Reports an action on a store order, identified by google_order_id, and echoes the action
     * back to the listener.
     */
    override fun getFreePurchaseAction(activity: Activity, serverId: String, roleId: String, sdkUid: String, orderId: String, action: String, onRequestFreePurchaseActionListener: OnRequestFreePurchaseActionListener) {
        val jsonObject = JSONObject()
        jsonObject.put("game_id", activity.getString(R.string.zalbezo_id))
        jsonObject.put("user_id", sdkUid)
        jsonObject.put("server_id", serverId)
        jsonObject.put("role_id", roleId)
        jsonObject.put("google_order_id", orderId)
        jsonObject.put("action", action)
        jsonObject.put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        LogUtil.d("getFreePurchaseAction params:$jsonObject")
        val map = HashMap<String, String>()
        map["payload"] = AESEncode().encrypt(jsonObject.toString())
        // Unlike the info request, this shows loading first, and both onResult and onError dismiss
        // it before reporting.
        onRequestFreePurchaseActionListener.showLoading()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getFreePurchaseAction onStart")
                freePurchaseActionResultData = freePurchaseRepository.getFreePurchaseAction(map)
            }

            override fun onResult() {
                onRequestFreePurchaseActionListener.dismissLoading()
                if (freePurchaseActionResultData.status == "1" && freePurchaseActionResultData.code == "100") {
                    // The action string is passed back so the listener can tell which action
                    // finished.
                    onRequestFreePurchaseActionListener.onSuccess(action)
                } else {
                    val message = freePurchaseActionResultData.message.toString()
                    onRequestFreePurchaseActionListener.onError(action, message)
                }
            }

            override fun onError() {
                onRequestFreePurchaseActionListener.dismissLoading()
                onRequestFreePurchaseActionListener.onError(action, activity.getString(R.string.network_error_text))
            }
        }, true)
    }

}
