/*
 * Checks initEyouServiceInfo against canned getActiveInfo answers. A status of "1" hands an
 * ActiveInfoConfig to the listener and stores the flags through SpUtils. Any other status reports
 * the answer's msg as an error and stores nothing. results gathers both kinds of callback, and
 * waitFor holds each test until one arrives.
 */
package com.zalbezo.gp.service

import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.RoutedSdkTest
import com.zalbezo.gp.config.ActiveInfoConfig
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ServiceTest : RoutedSdkTest() {
    private val results = mutableListOf<Any>()
    private val listener = object : OnActiveInfoListener {
        override fun onActiveInfoSuccess(activeInfoConfig: ActiveInfoConfig) { results += activeInfoConfig }

        override fun onActiveInfoError(error: String) { results += "error:$error" }
    }

    private fun stored(key: String) = SpUtils.getSpValue(activity, key, "unset")

    @Test
    fun activeInfoStoresTheFlagsAndHandsThemOn() {
        routes["getActiveInfo"] = """{"status":"1","show_bbs":"1","payment_flag":"1","isOfflineActivity":"1","like":"0"}"""
        EyouApi.initEyouServiceInfo(activity, "s1", "r1", "u1", listener)
        waitFor { results.isNotEmpty() }
        val config = results.single() as ActiveInfoConfig
        assertTrue(config.isShowMorePay && config.isShowOfflineActivity)
        // isShowBbs stays false even though the answer's show_bbs is "1".
        assertEquals(listOf(false, false, false), listOf(config.isShowFbButton, config.isShowDeleteAccount, config.isShowBbs))
        // a missing field is stored as "null", read as off
        assertEquals(listOf("1", "1", "null", "1"), listOf(stored("isShowBBS"), stored("paymentflag"), stored("fbflag"), stored("offline_flag")))
        assertEquals("u1", sent("getActiveInfo").single()["uid"])
    }

    @Test
    fun anyStatusButOneIsAnErrorAndStoresNothing() {
        // The null case writes a literal JSON null for status, since the template inserts "null"
        // unquoted; that answer is also an error.
        for (status in listOf("0", "2", null)) {
            results.clear()
            routes["getActiveInfo"] = """{"status":${status?.let { "\"$it\"" }},"msg":"closed","show_bbs":"1"}"""
            EyouApi.initEyouServiceInfo(activity, "s1", "r1", "u1", listener)
            waitFor { results.isNotEmpty() }
            assertEquals("error:closed", results.single())
        }
        // This is checked once, after all three rounds, so none of them may have stored isShowBBS.
        assertEquals("unset", stored("isShowBBS"))
    }
}
