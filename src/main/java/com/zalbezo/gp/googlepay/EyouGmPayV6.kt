package com.zalbezo.gp.googlepay

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleOrderListener
import com.zalbezo.gp.googlepay.callback.OnRequestGooglePreOrderCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestPayBackCallbackListener
import com.zalbezo.gp.googlepay.model.PayModel
import com.zalbezo.gp.googlepay.model.PayModelImpl
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder
import java.util.Locale

/**
 * 谷歌支付：服务端下单 -> 谷歌支付（订单号随支付带上）-> 服务端验单 -> 消耗 -> OnGooglePayListener。
 * Billing answers on the main thread; one purchase flow runs at a time.
 */
class EyouGmPayV6(val activity: Activity) : PurchasesUpdatedListener {

    /**
     * getInstance(activity) comes from SingletonHolder; the lambda is how that holder builds the
     * instance.
     */
    companion object : SingletonHolder<EyouGmPayV6, Activity>({ EyouGmPayV6(it) })

    /**
     * Public var, so any caller can swap the server-side model that every flow below uses.
     */
    var mPayModel: PayModel = PayModelImpl()
    /**
     * This instance is the purchases listener, so every purchase answer lands in
     * onPurchasesUpdated. Pending purchases are enabled, which is why that method checks the
     * purchase state.
     */
    private val mBillingClient: BillingClient =
        BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()
    /**
     * When this is null, the results of googlePay and googlePrePay are dropped; googlePay failures
     * are still logged.
     */
    private var mOnGooglePayListener: OnGooglePayListener? = null

    /**
     * The running purchase flow: what to do with its paid purchase or its failure, and who is
     * told when it ends. Cleared when billing answers.
     */
    private var mOnPaid: ((Purchase) -> Unit)? = null
    private var mOnPayFail: ((String) -> Unit)? = null
    /**
     * Set only for googlePay; payBack passes null, so there is nothing to close for it.
     */
    private var mOnPayDialogListener: OnPayDialogListener? = null

    /**
     * connect also connects lazily, so this call only opens the connection early and logs the
     * outcome.
     */
    fun init() {
        connect({ LogUtil.d("billing connected") }, { LogUtil.d("billing setup error:$it") })
    }

    fun setOnGooglePayListener(onGooglePayListener: OnGooglePayListener) {
        mOnGooglePayListener = onGooglePayListener
    }

    /**
     * 谷歌支付
     */
    fun googlePay(payParam: PayParam, onPayDialogListener: OnPayDialogListener) {
        // This is the shared failure path after the order request. It logs the error and tells the
        // pay listener but does not close the dialog itself.
        val fail: (String) -> Unit = { error ->
            LogUtil.d("googlePay fail:$error")
            mOnGooglePayListener?.onPayFail(error)
        }
        // Step 1 asks the server for an order. The currency string resource is sent as coin, with
        // type INAPP and the consume flag "1".
        mPayModel.getGoogleOrder(activity, payParam.sdkuid, payParam.serverId, payParam.roleid,
            payParam.cpNotifyUrl, payParam.googleSku, payParam.product, payParam.amount,
            activity.getString(R.string.currency_code), payParam.ctext, BillingClient.SkuType.INAPP, "1",
            object : OnRequestGoogleOrderListener {
                // Step 2 launches the purchase with the order id and the sku that the server
                // returned, not the ones in payParam.
                override fun onGetOrderIdSuccess(eyOrderId: String, sku: String, amount: String, skuType: String, isConsumeOrder: String) {
                    LogUtil.d("googlePay order:$eyOrderId sku:$sku")
                    // Step 3 runs only once billing reports a PURCHASED purchase. It sends the
                    // purchase token and the sku's price currency for server verification, with
                    // the default locale's country as the region.
                    launchPurchase(eyOrderId, sku, onPayDialogListener, { purchase, skuDetails ->
                        mPayModel.getGoogleCallBack(activity, eyOrderId, activity.packageName, purchase.purchaseToken,
                            Locale.getDefault().country, payParam.sdkuid, skuDetails.priceCurrencyCode,
                            object : OnRequestGoogleCallbackListener {
                                // isConsumeOrder carries the value the order was asked with, so
                                // the "1" sent above leads to the consume branch. Success is
                                // reported after consume answers, whatever code consume returns.
                                override fun onGetGoogleCallbackSuccess(receiptToken: String, payAccount: String) {
                                    // 需要消耗的订单消耗后再通知成功
                                    if (isConsumeOrder == "1") {
                                        consume(receiptToken) { mOnGooglePayListener?.onPaySuccess(eyOrderId) }
                                    } else {
                                        mOnGooglePayListener?.onPaySuccess(eyOrderId)
                                    }
                                }

                                override fun onGetGoogleCallbackError(receiptToken: String, error: String) {
                                    fail(error)
                                }
                            })
                    }, fail)
                }

                // Nothing has been launched yet, so the dialog is closed here. Later failures
                // close it through launchPurchase or onPurchasesUpdated.
                override fun onGetOrderIdError(error: String) {
                    fail(error)
                    onPayDialogListener.onclose()
                }
            })
    }

    /**
     * 补单支付：用补单的订单号购买它的商品，服务端验单成功后消耗
     */
    fun payBack(orderId: String, sku: String, onRequestPayBackCallbackListener: OnRequestPayBackCallbackListener) {
        // There is no dialog to close, and the sku details are not needed for the pay-back
        // verification.
        launchPurchase(orderId, sku, null, { purchase, _ ->
            mPayModel.getPayBackCallBack(activity, orderId, activity.packageName, purchase.purchaseToken,
                object : OnRequestPayBackCallbackListener {
                    // The receipt token that the server returns is the one consumed, and success
                    // is passed on with that same token.
                    override fun onGetPayBackCallbackSuccess(receiptToken: String) {
                        consume(receiptToken) { onRequestPayBackCallbackListener.onGetPayBackCallbackSuccess(receiptToken) }
                    }

                    override fun onGetPayBackCallbackError(receiptToken: String, error: String) {
                        onRequestPayBackCallbackListener.onGetPayBackCallbackError(receiptToken, error)
                    }
                })
        }, { error -> onRequestPayBackCallbackListener.onGetPayBackCallbackError("", error) })
    }

    /**
     * 预注册奖励：找到已拥有的该商品，向服务端领取奖励
     */
    fun googlePrePay(payParam: PayParam) {
        // Unlike googlePay's fail, this one does not log.
        val fail: (String) -> Unit = { error -> mOnGooglePayListener?.onPayFail(error) }
        connect({
            // Searches purchases the user already owns instead of launching a purchase; the first
            // PURCHASED one that contains the sku is used.
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->
                val purchase = purchases.firstOrNull {
                    it.skus.contains(payParam.googleSku) && it.purchaseState == Purchase.PurchaseState.PURCHASED
                }
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    fail(billingError(billingResult))
                } else if (purchase == null) {
                    // This branch is also reached when the sku is owned but its purchase is still
                    // pending.
                    fail("no pre-order of " + payParam.googleSku)
                } else {
                    mPayModel.getGooglePreOrderReward(activity, payParam.sdkuid, payParam.serverId, payParam.roleid,
                        activity.packageName, payParam.googleSku, purchase.purchaseToken,
                        object : OnRequestGooglePreOrderCallbackListener {
                            override fun onGetGoogleCallbackSuccess(receiptToken: String) {
                                // There is no order here, so success reports the sku instead of an
                                // order id.
                                consume(receiptToken) { mOnGooglePayListener?.onPaySuccess(payParam.googleSku) }
                            }

                            override fun onGetGoogleCallbackError(error: String) {
                                fail(error)
                            }
                        })
                }
            }
        }, fail)
    }

    /**
     * 谷歌支付查询单商品价格
     */
    fun querySkuDetailsAsync(sku: String, onSkuDetailsListener: OnSkuDetailsListener) {
        // querySkuDetails calls back only with a non-empty list, so it[0] exists. The price is
        // billing's formatted text.
        querySkuDetails(listOf(sku), { onSkuDetailsListener.onSkuDetailsSuccess(it[0].price) },
            { onSkuDetailsListener.onSkuDetailsFail(it) })
    }

    /**
     * 谷歌支付查询多商品价格
     */
    fun queryMoreSkuDetailsAsync(skuList: ArrayList<String>, onMoreSkuDetailsListener: OnMoreSkuDetailsListener) {
        // Skus that billing does not return are missing from the map; a repeated sku keeps the
        // last price.
        querySkuDetails(skuList, { details -> onMoreSkuDetailsListener.onMoreSkuDetailsSuccess(details.associate { it.sku to it.price }) },
            { onMoreSkuDetailsListener.onMoreSkuDetailsFail(it) })
    }

    /**
     * 谷歌支付查询多商品价格：只给出以 currencyCode 计价的商品
     */
    fun queryMoreSkuDetailsAsync(skuList: ArrayList<String>, currencyCode: String, onMoreSkuDetailsListener: OnMoreSkuDetailsListener) {
        // For example, with details priced in USD and EUR and currencyCode "USD", only the USD
        // entries are kept. If none match, the query fails even though billing answered OK.
        querySkuDetails(skuList, { details ->
            val prices = details.filter { it.priceCurrencyCode == currencyCode }.associate { it.sku to it.price }
            if (prices.isEmpty()) {
                onMoreSkuDetailsListener.onMoreSkuDetailsFail("no price in $currencyCode")
            } else {
                onMoreSkuDetailsListener.onMoreSkuDetailsSuccess(prices)
            }
        }, { onMoreSkuDetailsListener.onMoreSkuDetailsFail(it) })
    }

    /**
     * Ends the billing connection only; stored handlers and listeners are left as they are.
     */
    fun onDestroy() {
        mBillingClient.endConnection()
    }

    /**
     * The pending handlers are read and cleared first, so each launch is answered once, even if a
     * handler starts another purchase.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        LogUtil.d("onPurchasesUpdated code:" + billingResult.responseCode)
        val onPaid = mOnPaid
        val onPayFail = mOnPayFail
        mOnPaid = null
        mOnPayFail = null
        // The dialog is closed for every answer, success or failure, before the result is passed
        // on.
        mOnPayDialogListener?.onclose()
        mOnPayDialogListener = null
        // Only the first PURCHASED entry is handled; any other entries in the list are ignored.
        val purchase = purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            onPayFail?.invoke(billingError(billingResult))
        } else if (purchase == null) {
            // 未付款（如待付款）
            onPayFail?.invoke("unpaid")
        } else {
            onPaid?.invoke(purchase)
        }
    }

    /**
     * Opens billing's purchase of sku carrying orderId; billing's answer reaches onPurchasesUpdated.
     */
    private fun launchPurchase(orderId: String, sku: String, onPayDialogListener: OnPayDialogListener?,
                               onPaid: (Purchase, SkuDetails) -> Unit, onFail: (String) -> Unit) {
        // This is used for failures before billing's screen opens, because onPurchasesUpdated will
        // not run then to close the dialog.
        val failAndClose: (String) -> Unit = { error ->
            onFail(error)
            onPayDialogListener?.onclose()
        }
        // The handlers are stored only after the details arrive, because onPaid needs the
        // SkuDetails for its currency.
        querySkuDetails(listOf(sku), { details ->
            mOnPaid = { purchase -> onPaid(purchase, details[0]) }
            mOnPayFail = onFail
            mOnPayDialogListener = onPayDialogListener
            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(details[0]).setObfuscatedAccountId(orderId).build()
            val billingResult = mBillingClient.launchBillingFlow(activity, flowParams)
            // A failed launch gets no onPurchasesUpdated, so the stored handlers are cleared and
            // the failure is reported here.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                mOnPaid = null
                mOnPayFail = null
                mOnPayDialogListener = null
                failAndClose(billingError(billingResult))
            }
        }, failAndClose)
    }

    /**
     * Calls onResult only with a non-empty list. An error result, or an empty or null list, goes
     * to onFail with a text reason.
     */
    private fun querySkuDetails(skuList: List<String>, onResult: (List<SkuDetails>) -> Unit, onFail: (String) -> Unit) {
        connect({
            val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()
            mBillingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    onFail(billingError(billingResult))
                } else if (skuDetailsList.isNullOrEmpty()) {
                    onFail("no product details of $skuList")
                } else {
                    onResult(skuDetailsList)
                }
            }
        }, onFail)
    }

    /**
     * This call does not go through connect. onDone runs whatever the consume result is, and that
     * result is only logged.
     */
    private fun consume(purchaseToken: String, onDone: () -> Unit) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        mBillingClient.consumeAsync(params) { billingResult, _ ->
            LogUtil.d("consume code:" + billingResult.responseCode)
            onDone()
        }
    }

    /**
     * Runs onReady once billing is connected.
     */
    private fun connect(onReady: () -> Unit, onFail: (String) -> Unit) {
        // When already connected, onReady runs at once on the caller's thread.
        if (mBillingClient.isReady) {
            onReady()
            return
        }
        // Each call made while the client is not ready starts its own connection attempt with its
        // own listener.
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onReady()
                } else {
                    onFail(billingError(billingResult))
                }
            }

            // A dropped connection is only logged; the next call sees the client as not ready and
            // connects again.
            override fun onBillingServiceDisconnected() {
                LogUtil.d("onBillingServiceDisconnected")
            }
        })
    }

    /**
     * Formats the code, a colon and the debug message; for example, 6 and "Error" give "6:Error".
     */
    private fun billingError(billingResult: BillingResult) = billingResult.responseCode.toString() + ":" + billingResult.debugMessage
}
