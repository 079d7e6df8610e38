/*
 * Each test makes one of EyouApi's payment calls and checks what comes back: the order request's
 * encrypted fields, the receipt check, listener results and price lookups. It also covers the eweb
 * channel and the MorePayActivity page it opens. Server answers are queued before the call in the
 * order the requests go out, and takeForm reads the posted forms in that same order. A paid
 * purchase is produced with payInBilling, and an owned pre-order reward with ownInBilling.
 */
package com.zalbezo.gp.googlepay

import android.os.Bundle
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.utils.AESEncode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** EyouApi's payment calls as a game makes them, the MockWebServer as the game's server. */
class GooglePayTest : PayTest() {

    @Test
    fun badPayParamOnlyToasts() {
        // An empty googleSku stops the call before any request or activity start, leaving only the
        // toast.
        EyouApi.eyouPay(activity, payParam.copy(googleSku = ""))
        assertEquals("payParam is null", latestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun ewebChannelOpensMorePayWithTheIds() {
        // The manifest metadata eyoupay=eweb switches eyouPay from Google billing to the
        // MorePayActivity page.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("eyoupay", "eweb") }
        EyouApi.eyouPay(activity, payParam)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MorePayActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("s1", "r1", "u1", "ext"), listOf("serverId", "roleId", "sdkUid", "cText").map { intent.getStringExtra(it) })
    }

    @Test
    fun googlePathAsksTheOrderAndUnpaidTellsTheListener() {
        EyouApi.setOnGooglePayListener(activity, result)
        // Only the order is answered. With no purchase made, billing reports USER_CANCELED, and
        // the fail text starts with that code and a colon.
        order()
        EyouApi.eyouPay(activity, payParam)
        assertTrue(waitFor { result.done() })
        val (request, form) = takeForm()
        assertTrue(request.path!!.endsWith("getGoogleOrder"))
        // order_info is AES-encrypted key=value text, so the test searches it for each pair.
        val orderInfo = AESEncode().decrypt(form["order_info"]!!)
        assertTrue(orderInfo, listOf("sku=gem_60", "user_id=u1", "cp_order_id=cp-1", "Ctext=ext").all { it in orderInfo })
        assertTrue(result.fail!!.startsWith("${BillingClient.BillingResponseCode.USER_CANCELED}:"))
        // An unpaid flow makes no receipt request, so only one request reaches the server.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun paidPurchaseIsCheckedConsumedAndReported() {
        EyouApi.setOnGooglePayListener(activity, result)
        order()
        // The second answer is for the receipt check that follows the paid purchase.
        answer("""{"status":"1","code":"100"}""")
        EyouApi.eyouPay(activity, payParam)
        payInBilling("gem_60", "tok-1")
        assertTrue(waitFor { result.done() })
        // The success value is the server's eyOrderId from the order answer.
        assertEquals("EY1", result.success)
        // The first form is the order request and is skipped, so the next one is the receipt
        // check.
        takeForm()
        val (request, form) = takeForm()
        assertTrue(request.path!!.endsWith("getGoogleCallBack"))
        val receipt = AESEncode().decrypt(form["order_info"]!!)
        assertTrue(receipt, "receipt_token=tok-1" in receipt && "ey_order_id=EY1" in receipt && "pay_currency=USD" in receipt)
        // the stand-in's own (cancelled) answer to that flow comes after and changes nothing
        idle()
        assertNull(result.fail)
    }

    @Test
    fun oneAndSeveralPricesComeFromBilling() {
        val prices = HashMap<String, Any>()
        EyouApi.querySkuDetailsAsync(activity, "gem_300", object : OnSkuDetailsListener {
            override fun onSkuDetailsSuccess(price: String) { prices["one"] = price }
            override fun onSkuDetailsFail(error: String) { prices["one"] = error }
        })
        // The unknown sku "none" gets no entry in the price map.
        val skus = arrayListOf("gem_60", "gem_tw_150", "none")
        EyouApi.queryMoreSkuDetailsAsync(activity, skus, moreListener(prices, "all"))
        // Filtering by TWD keeps only the sku priced in that currency.
        EyouApi.queryMoreSkuDetailsAsync(activity, skus, "TWD", moreListener(prices, "TWD"))
        // When no sku has a EUR price, the fail callback reports it instead of returning an empty
        // map.
        EyouApi.queryMoreSkuDetailsAsync(activity, skus, "EUR", moreListener(prices, "EUR"))
        // Four entries are expected: one single-sku price plus three multi-sku results.
        assertTrue(waitFor { prices.size == 4 })
        assertEquals("$4.99", prices["one"])
        assertEquals(mapOf("gem_60" to "$0.99", "gem_tw_150" to "NT$150"), prices["all"])
        assertEquals(mapOf("gem_tw_150" to "NT$150"), prices["TWD"])
        assertEquals("no price in EUR", prices["EUR"])
    }

    private fun moreListener(into: HashMap<String, Any>, key: String) = object : OnMoreSkuDetailsListener {
        // Stores either the price map or the error under the given key, so prices.size counts
        // finished queries.
        override fun onMoreSkuDetailsSuccess(prices: Map<String, String>) { into[key] = prices }
        override fun onMoreSkuDetailsFail(error: String) { into[key] = error }
    }

    @Test
    fun preOrderRewardIsAskedForTheOwnedPurchase() {
        EyouApi.setOnGooglePayListener(activity, result)
        answer("""{"status":"1","code":"100"}""")
        // The owned purchase's token is what eyouPrePay sends as receipt_token.
        ownInBilling("pre_register_gift", "pre-registration-pre_register_gift")
        val preOrder = payParam.copy(googleSku = "pre_register_gift")
        EyouApi.eyouPrePay(activity, preOrder)
        assertTrue(waitFor { result.done() })
        assertEquals("pre_register_gift", result.success)
        val (request, form) = takeForm()
        assertTrue(request.path!!.endsWith("getGooglePreOrderReward"))
        val payload = JSONObject(AESEncode().decrypt(form["payload"]!!))
        assertEquals("pre-registration-pre_register_gift", payload.getString("receipt_token"))
        assertEquals("u1", payload.getString("user_id"))
        // rewarded once: consumed, it is owned no more
        result.success = null
        EyouApi.eyouPrePay(activity, preOrder)
        assertTrue(waitFor { result.done() })
        assertEquals("no pre-order of pre_register_gift", result.fail)
    }

    @Test
    fun morePayPageCarriesTheIdsAndCloses() {
        EyouApi.morePay(activity, "s1", "r1", "u1", "ext")
        val page = Robolectric.buildActivity(MorePayActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The page URL carries the game id resource, the server, user and role ids, ctype=1 and
        // the extra text.
        assertEquals("https://mpay.paygate.example/index.php/Home/Index/index?gameid=" + activity.getString(R.string.zalbezo_id) +
                "&serverid=s1&uid=u1&roleid=r1&ctype=1&Ctext=ext", shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        // The close button finishes the page.
        page.findViewById<android.view.View>(R.id.iv_close).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun morePayPageClosesFromItsScriptAndWithoutThePayApp() {
        val page = { EyouApi.morePay(activity, "s1", "r1", "u1", "ext")
            Robolectric.buildActivity(MorePayActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get() }
        val scripted = page()
        val web = shadowOf(scripted.findViewById<WebView>(R.id.web))
        assertNull(fromScript { (web.getJavascriptInterface("ncp") as MorePayActivity.JavaScriptInterface).closeJs() })
        // Closing from the script both finishes the page and destroys its WebView.
        assertTrue(scripted.isFinishing && web.wasDestroyCalled())

        // With strict activity checks, Robolectric throws when no activity handles an intent,
        // which stands for a device without the payment app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val noApp = page()
        val view = noApp.findViewById<WebView>(R.id.web)
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "weixin://wxpay/bizpayurl?pr=1"))
        assertTrue(noApp.isFinishing)
    }
}
