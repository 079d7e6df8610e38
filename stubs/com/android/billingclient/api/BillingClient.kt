// Stand-in for Google Play Billing's client (com.android.billingclient): not the real library.
// It connects at once and takes products from catalogue.json beside it. It sells nothing: every
// billing flow it launches ends USER_CANCELED, so a purchase is never paid, and the account owns
// nothing: the owned list starts empty and only consuming changes it.
// Answers arrive on the main thread, as the real client's do.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }
        fun enablePendingPurchases(): Builder = this
        /**
         * Without setListener this throws NullPointerException. The real builder also rejects a
         * missing listener, but with IllegalArgumentException.
         */
        fun build(): BillingClient = BillingClient(listener!!)
    }

    companion object {
        /** The Play account's owned, unconsumed purchases. */
        private val owned = mutableListOf<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }

    var isReady = false
        private set

    private fun answer(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        answer { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, "")) }
    }

    fun endConnection() {
        isReady = false
    }

    private fun catalogue(): JSONObject =
        JSONObject(BillingClient::class.java.getResourceAsStream("catalogue.json")!!.bufferedReader().use { it.readText() })

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val catalogue = catalogue()
        val details = params.skusList.filter { catalogue.has(it) }
            .map { SkuDetails(catalogue.getJSONObject(it).put("productId", it).toString()) }
        answer { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK, ""), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        answer { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "stand-in: nothing is sold"), null) }
        return BillingResult(BillingResponseCode.OK, "")
    }

    /**
     * Any token answers OK here, even one never owned. The real client answers ITEM_NOT_OWNED for
     * a purchase the account does not hold.
     */
    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        owned.removeAll { it.purchaseToken == params.purchaseToken }
        answer { listener.onConsumeResponse(BillingResult(BillingResponseCode.OK, ""), params.purchaseToken) }
    }

    /**
     * skuType is ignored here, where the real client returns only purchases of the requested type.
     */
    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val purchases = owned.toMutableList()
        answer { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK, ""), purchases) }
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}
