package com.zalbezo.gp.googlepay

import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.zalbezo.gp.SdkTest
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.model.PayParam
import org.robolectric.Shadows.shadowOf

/** Base of the payment tests: a game's PayParam, a recording pay listener and a paying buyer. */
abstract class PayTest : SdkTest() {
    val payParam = PayParam("s1", "r1", "u1", "60 gems", "0.99", "gem_60", "cp-1", "ext")
    val result = PayResult()

    class PayResult : OnGooglePayListener {
        var success: String? = null
        var fail: String? = null
        override fun onPaySuccess(orderId: String) { success = orderId }
        override fun onPayFail(error: String) { fail = error }
        fun done() = success != null || fail != null
    }

    /** [idleUntil] with room for the first request of a run, which loads the network stack. */
    fun waitFor(done: () -> Boolean) = idleUntil(20_000, done)

    fun order(status: String = "1", code: String = "100", message: String = "ok") =
        answer("""{"status":"$status","code":"$code","message":"$message","data":{"eyOrderId":"EY1","sku":"gem_60","amount":"0.99"}}""")

    /**
     * The buyer, played by test code (the billing stand-in never sells): steps the main looper until
     * a billing flow is open, then hands billing's listener a paid purchase of [sku].
     */
    fun payInBilling(sku: String, token: String) {
        val pay = EyouGmPayV6.getInstance(activity)
        val flow = EyouGmPayV6::class.java.getDeclaredField("mOnPaid").apply { isAccessible = true }
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20_000
        while (flow.get(pay) == null && System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
        pay.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK, ""),
            mutableListOf(Purchase("""{"productId":"$sku","purchaseToken":"$token","purchaseState":1}""", "")))
    }

    /** The account owning [sku] (a pre-registration reward), put in billing's owned list by test code. */
    fun ownInBilling(sku: String, token: String) {
        val field = BillingClient::class.java.getDeclaredField("owned").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(null) as MutableList<Purchase>).apply {
            clear()
            add(Purchase("""{"productId":"$sku","purchaseToken":"$token","purchaseState":1}""", ""))
        }
    }
}
