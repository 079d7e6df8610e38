/*
 * Tests EyouPayBack, which fetches the list of orders to be paid back and shows it in a dialog.
 * Paying an item goes through Google billing by way of payInBilling. It then posts
 * getPayBackCallBack with an AES-encrypted payload that holds the order id and the receipt token.
 * Answers are queued in order, so each one is queued before the call that uses it.
 */
package com.zalbezo.gp.payback

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.googlepay.PayTest
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.lastClickTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** EyouPayBack as login starts it: the list of what is to be paid back, and paying it. */
class PayBackTest : PayTest() {

    /**
     * Queues a list answer with the given status, code and items. An empty items string gives an
     * empty data array.
     */
    private fun list(status: String, code: String, items: String) =
        answer("""{"status":"$status","code":"$code","list":{"limitTime":"2030-01-31","data":[$items]}}""")

    private val item = """{"eyOrderId":"EY9","sku":"gem_300","productName":"300 gems","amount":"4.99"}"""

    @Test
    fun listIsShownAndPayingAnItemReportsIt() {
        list("1", "100", item)
        EyouPayBack(activity, "0", "0", "u1")
        assertTrue(waitFor { latestDialog()?.findViewById<View>(R.id.ll_pay_back_items) != null })
        val dialog = latestDialog()!!
        assertTrue(dialog.findViewById<TextView>(R.id.tv_pay_back_time).text.contains("2030-01-31"))
        val rows = dialog.findViewById<ViewGroup>(R.id.ll_pay_back_items)
        // Each row shows productName and amount joined by a space.
        assertEquals("300 gems 4.99", rows.getChildAt(0).findViewById<TextView>(R.id.tv_pay_back_name).text.toString())

        answer("""{"status":"1","code":"100"}""")
        rows.getChildAt(0).findViewById<View>(R.id.tv_pay_back_pay).performClick()
        payInBilling("gem_300", "tok-9")
        assertTrue(waitFor { !dialog.isShowing })
        assertEquals(activity.getString(R.string.pay_back_success_text), latestToast())
        // The first request taken is the list request. The second is the pay-back callback.
        takeForm()
        val (request, form) = takeForm()
        assertTrue(request.path!!.endsWith("getPayBackCallBack"))
        val payload = JSONObject(AESEncode().decrypt(form["payload"]!!))
        assertEquals(listOf("EY9", "tok-9"), listOf(payload.getString("ey_order_id"), payload.getString("receipt_token")))
    }

    @Test
    fun listRulesAndRefusedPayment() {
        // an empty list, or an answer other than status 1 with code 100, shows nothing
        list("1", "100", "")
        // Two answers are queued for two calls, and each call takes one. The first list is empty
        // and the second has code 200.
        list("1", "200", item)
        EyouPayBack(activity, "0", "0", "u1")
        EyouPayBack(activity, "0", "0", "u1")
        assertTrue(waitFor { server.requestCount == 2 })
        // Idles 300 ms so that a dialog posted late would already be shown.
        idleUntil(300) { false }
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })

        // unpaid, and a paid one the server refuses: the item stays, the failure is shown
        list("1", "100", item)
        EyouPayBack(activity, "0", "0", "u1")
        assertTrue(waitFor { latestDialog()?.isShowing == true })
        val pay = latestDialog()!!.findViewById<ViewGroup>(R.id.ll_pay_back_items).getChildAt(0).findViewById<View>(R.id.tv_pay_back_pay)
        pay.performClick()
        // No billing purchase was completed, so the click ends in a failure toast whose argument
        // starts with "1:".
        assertTrue(waitFor { latestToast()?.startsWith(activity.getString(R.string.pay_back_fail_text, "1:")) == true })
        answer("""{"status":"1","code":"106"}""")
        // Clears the click guard so the second click counts.
        pay.lastClickTime = 0
        pay.performClick()
        payInBilling("gem_300", "tok-9")
        // Code 106 from the callback shows the failure text with "106", and the dialog stays open
        // with its item.
        assertTrue(waitFor { latestToast() == activity.getString(R.string.pay_back_fail_text, "106") })
        assertTrue(latestDialog()!!.isShowing)
    }
}
