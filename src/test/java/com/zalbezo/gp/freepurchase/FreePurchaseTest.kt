/*
 * Runs EyouApi.freePurchase against queued server answers and checks which dialog the event status
 * leads to and what that dialog's buttons send. info queues the event answer with only the fields
 * that pick the outcome left free. The freePurchase helper waits until a shown dialog holds a
 * given view and returns it, and message reads the common dialog's text. Follow-up requests such
 * as the Google order, refund or gift-back are answered by queuing their JSON before the click.
 * takeForm reads the posted forms in order, so the first one is the event request.
 */
package com.zalbezo.gp.freepurchase

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.view.View
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.googlepay.PayTest
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** EyouApi.freePurchase as a game calls it: offer, expired, bought (refund / gift back), error. */
class FreePurchaseTest : PayTest() {

    /**
     * googleOrderId "GPA.1" comes back inside the refund payload, while bannerUrl, refundStatus
     * and giftPackStatus stay fixed.
     */
    private fun info(purchaseStatus: String, purchasable: String = "1", status: String = "1", code: String = "100") =
        answer("""{"status":"$status","code":"$code","message":"no event","data":{"bannerUrl":"","isPurchasable":"$purchasable",
            "purchaseStatus":"$purchaseStatus","refundStatus":"0","giftPackStatus":"0","googleOrderId":"GPA.1"}}""")

    /** Runs freePurchase and returns the dialog that shows the view [id] once the answer is in. */
    private fun freePurchase(id: Int): Dialog? {
        EyouApi.freePurchase(activity, payParam)
        // The answer is handled asynchronously, so this waits until some shown dialog holds the
        // view.
        waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        // lastOrNull picks the newest such dialog when more than one is shown.
        return ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
    }

    /**
     * With no dialog, the safe call yields null and toString turns it into the text "null".
     */
    private fun message(dialog: Dialog?) = dialog?.findViewById<TextView>(R.id.common_dialog_message_tv)?.text.toString()

    @Test
    fun offerBuysThroughGooglePayAndCloses() {
        EyouApi.setOnGooglePayListener(activity, result)
        // purchaseStatus "0" while purchasable gives the offer dialog with its buy button.
        info("0")
        val offer = freePurchase(R.id.tv_buy)!!
        // This answer is for the getGoogleOrder request that the buy click sends after the event
        // request.
        order()
        offer.findViewById<View>(R.id.tv_buy).performClick()
        assertTrue(waitFor { result.done() && !offer.isShowing })
        // The first form is the event request and is skipped; the second must be the Google order.
        takeForm()
        assertTrue(takeForm().first.path!!.endsWith("getGoogleOrder"))
    }

    @Test
    fun offerShowsOnTheActivityThatAsks() {
        info("0")
        freePurchase(R.id.tv_buy)!!.dismiss()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        info("0")
        // The dialog's base context must be the second activity, the one that made this call.
        assertSame(activity, (freePurchase(R.id.tv_buy)!!.context as ContextWrapper).baseContext)
    }

    @Test
    fun boughtOfferRefundsAndGivesBack() {
        // purchaseStatus "1" gives the dialog with the refund and gift-back buttons.
        info("1")
        val bought = freePurchase(R.id.tv_refund)!!
        answer("""{"status":"1","code":"100"}""")
        bought.findViewById<View>(R.id.tv_refund).performClick()
        // The refund goes out only after the confirming common dialog's positive button is
        // clicked.
        latestDialog()!!.findViewById<View>(R.id.common_dialog_positive_tv).performClick()
        assertTrue(waitFor { message(latestDialog()) == activity.getString(R.string.refund_success_text) })
        // A successful refund stores refundStatus "2".
        assertEquals("2", SpUtils.getSpValue(activity, "refundStatus", ""))
        takeForm()
        // The payload is AES-encrypted JSON. Decrypted, it carries action "1" for a refund and the
        // event's Google order id.
        val payload = JSONObject(AESEncode().decrypt(takeForm().second["payload"]!!))
        assertEquals(listOf("1", "GPA.1"), listOf(payload.getString("action"), payload.getString("google_order_id")))

        answer("""{"status":"0","code":"100","message":"no"}""")
        bought.findViewById<View>(R.id.tv_gift_received).performClick()
        latestDialog()!!.findViewById<View>(R.id.common_dialog_positive_tv).performClick()
        // A failed gift-back shows giftback_fail_text rather than the server's "no", and its
        // payload action is "2".
        assertTrue(waitFor { message(latestDialog()) == activity.getString(R.string.giftback_fail_text) })
        assertEquals("2", JSONObject(AESEncode().decrypt(takeForm().second["payload"]!!)).getString("action"))
    }

    @Test
    fun statusRulesPickExpiredErrorOrNothing() {
        // isPurchasable "0" shows the expired text, whatever the purchase status is.
        info("0", purchasable = "0")
        assertEquals(activity.getString(R.string.activity_expired), message(freePurchase(R.id.common_dialog_message_tv)))
        latestDialog()!!.dismiss()

        // A code other than "100" shows the server's message, here "no event".
        info("1", code = "200")
        assertEquals("no event", message(freePurchase(R.id.common_dialog_message_tv)))
        latestDialog()!!.dismiss()

        // purchaseStatus "2" is only saved and opens no dialog, so the test polls SpUtils instead
        // of waiting for a dialog.
        info("2")
        EyouApi.freePurchase(activity, payParam)
        assertTrue(waitFor { SpUtils.getSpValue(activity, "purchaseStatus", "") == "2" })
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
    }
}
