/*
 * Checks the server answers that decide how EyouApi.eyouPay and eyouPrePay end, with each outcome
 * read from the listener's success or fail value. pay registers a fresh PayResult for every call,
 * so one run's result cannot be mistaken for another's. Answers are queued in request order: the
 * order answer first, then the receipt check that follows a purchase made through payInBilling.
 */
package com.zalbezo.gp.googlepay

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The server status rules the purchase flow rests on. */
class GooglePayRulesTest : PayTest() {

    private fun pay(): PayResult {
        val result = PayResult()
        EyouApi.setOnGooglePayListener(activity, result)
        EyouApi.eyouPay(activity, payParam)
        return result
    }

    @Test
    fun orderNeedsStatus1AndCode100AndReceiptCheckToo() {
        // A status of "1" is not enough on its own; code "200" fails with the server's message.
        order(code = "200", message = "sold out")
        val codeWrong = pay()
        assertTrue(waitFor { codeWrong.done() })
        assertEquals("sold out", codeWrong.fail)

        order(status = "0", message = "closed")
        val statusWrong = pay()
        assertTrue(waitFor { statusWrong.done() })
        assertEquals("closed", statusWrong.fail)
        // Both refused orders stopped after their single order request, so no receipt request was
        // sent.
        assertEquals(2, server.requestCount)

        // a paid purchase whose receipt the server refuses reports the server's code
        order()
        // The order succeeds, but the receipt check answers "105". The listener receives that code
        // and no success.
        answer("""{"status":"1","code":"105","message":"bad receipt"}""")
        val refused = pay()
        payInBilling("gem_60", "tok-2")
        assertTrue(waitFor { refused.done() })
        assertEquals("105", refused.fail)
        assertNull(refused.success)
    }

    @Test
    fun failedOrderAndReceiptRequestsReachTheListener() {
        // An HTTP 500 on the order request reaches the listener as the network error text.
        answer("{}", 500)
        val noOrder = pay()
        assertTrue(waitFor { noOrder.done() })
        assertEquals(activity.getString(R.string.network_error_text), noOrder.fail)

        order()
        // This time the order succeeds and the receipt request fails with 500.
        answer("{}", 500)
        val noReceiptCheck = pay()
        payInBilling("gem_60", "tok-3")
        assertTrue(waitFor { noReceiptCheck.done() })
        assertEquals(activity.getString(R.string.network_error_text), noReceiptCheck.fail)
    }

    @Test
    fun preOrderRewardNeedsOnlyStatus1() {
        ownInBilling("pre_register_gift", "pre-registration-pre_register_gift")
        val preOrder = payParam.copy(googleSku = "pre_register_gift")
        // Status "0" fails as "code:message", an empty answer gives "null:null", and status "1"
        // succeeds even with code "300".
        for ((answerJson, expected) in listOf(
            """{"status":"0","code":"201","message":"claimed"}""" to "fail 201:claimed",
            """{}""" to "fail null:null",
            """{"status":"1","code":"300"}""" to "ok pre_register_gift")) {
            answer(answerJson)
            val result = PayResult()
            EyouApi.setOnGooglePayListener(activity, result)
            EyouApi.eyouPrePay(activity, preOrder)
            assertTrue(waitFor { result.done() })
            // Both outcomes are folded into one string so each case can be compared with a single
            // value.
            assertEquals(expected, result.success?.let { "ok $it" } ?: "fail ${result.fail}")
        }
    }
}
