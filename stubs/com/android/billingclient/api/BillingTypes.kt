// Stand-in for Google Play Billing's data and parameter types (com.android.billingclient): not the
// real library; only the members the SDK calls.
package com.android.billingclient.api

import org.json.JSONObject

/** A product of the catalogue: productId, price (formatted) and price_currency_code. */
class SkuDetails(originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String = json.getString("productId")
    val price: String = json.getString("price")
    val priceCurrencyCode: String = json.getString("price_currency_code")
}

/** A purchase as billing reports it: productId, purchaseToken, purchaseState. */
class Purchase(originalJson: String, signature: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    private val json = JSONObject(originalJson)
    val purchaseToken: String = json.getString("purchaseToken")
    /**
     * A missing purchaseState reads 0 here, and raw values pass through unchanged. The real
     * Purchase maps a raw 4 to PENDING and other values to PURCHASED.
     */
    val purchaseState: Int = json.optInt("purchaseState")
    val skus: ArrayList<String> = arrayListOf(json.getString("productId"))
}

class SkuDetailsParams(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = BillingClient.SkuType.INAPP
        fun setSkusList(skusList: List<String>): Builder = apply { skus = skusList }
        fun setType(type: String): Builder = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails, val obfuscatedAccountId: String?) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        private var accountId: String? = null
        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }
        fun setObfuscatedAccountId(obfuscatedAccountId: String): Builder = apply { accountId = obfuscatedAccountId }
        fun build() = BillingFlowParams(skuDetails!!, accountId)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String): Builder = apply { token = purchaseToken }
        /**
         * Without a token this builds with an empty one. The real builder throws
         * IllegalArgumentException.
         */
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
