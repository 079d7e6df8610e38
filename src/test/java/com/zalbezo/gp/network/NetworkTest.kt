/*
 * Tests the SDK's request layer against answers queued on a MockWebServer. An active info call
 * posts serverid, roleid and uid to /getActiveInfo, and its flags reach the listener as an
 * ActiveInfoConfig. A server error goes to onError and shows a toast only when the call asks for
 * it. EyouApi.onDestroy stops a pending call without any callback, and later calls still work.
 * events records every callback in order.
 */
package com.zalbezo.gp.network

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.SdkTest
import com.zalbezo.gp.config.ActiveInfoConfig
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.login.forgetpwd.callback.OnRequestForgetPwdListener
import com.zalbezo.gp.login.forgetpwd.model.ForgetPwdModelImpl
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class NetworkTest : SdkTest() {
    private val events = mutableListOf<String>()

    private val activeInfoListener = object : OnActiveInfoListener {
        override fun onActiveInfoSuccess(activeInfoConfig: ActiveInfoConfig) {
            events.add("config:$activeInfoConfig")
        }

        override fun onActiveInfoError(error: String) {
            events.add("error:$error")
        }
    }

    private val forgetPwdListener = object : OnRequestForgetPwdListener {
        override fun showLoading() {}

        override fun dismissLoading() {
            events.add("dismiss")
        }

        override fun onForgetPwdSuccess() {
            events.add("success")
        }

        override fun onForgetPwdError(error: String) {
            events.add("error:$error")
        }
    }

    @Before
    fun hostVersion() {
        // a host app has a versionName; the test manifest has none
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "1.0"
    }

    /**
     * Posts a forgot-password request for a fixed user, reporting to forgetPwdListener.
     */
    private fun forgetPwd() = ForgetPwdModelImpl().getForgetPwd(activity, "player1", "player1@mail.example", forgetPwdListener)

    @Test
    fun activeInfoReachesTheListenerAsParsedFlags() {
        answer("""{"status":1,"fb_flag":"1","payment_flag":"0","rate_flag":"1","like":"0","invite":"0","share":"0",
            "isDeleteAccount":"1","isOfflineActivity":"0"}""")
        EyouApi.initEyouServiceInfo(activity, "s1", "r1", "u1", activeInfoListener)

        val (request, form) = takeForm()
        assertEquals("POST", request.method)
        assertEquals("/getActiveInfo", request.requestUrl!!.encodedPath)
        assertEquals(listOf("s1", "r1", "u1"), listOf(form["serverid"], form["roleid"], form["uid"]))
        assertTrue(idleUntil { events.isNotEmpty() })
        // The string forms are compared, so all twelve flags of the config must match.
        val config = ActiveInfoConfig(true, false, true, true, false, false, false, false, false, true, false, false)
        assertEquals(listOf("config:$config"), events)
    }

    @Test
    fun failuresReachOnErrorAndToastOnlyWhenAsked() {
        // showError true: a server error runs onError (dismissLoading) and toasts
        answer("busy", 500)
        forgetPwd()
        takeForm()
        assertTrue(idleUntil { events.isNotEmpty() })
        // The error path calls dismissLoading but never onForgetPwdError, so only "dismiss" is
        // recorded.
        assertEquals(listOf("dismiss"), events)
        assertEquals(activity.getString(R.string.network_error_text), latestToast())

        // showError false: an unreadable answer reaches neither the listener nor a toast
        ShadowToast.reset()
        answer("<html>")
        EyouApi.initEyouServiceInfo(activity, "s1", "r1", "u1", activeInfoListener)
        takeForm()
        // Idles 500 ms without a stop condition, giving a late callback or toast time to appear.
        idleUntil(500) { false }
        assertEquals(listOf("dismiss"), events)
        assertNull(latestToast())
    }

    @Test
    fun cancelScopeStopsThePendingCallAndLaterCallsStillWork() {
        // the answer comes 300 ms late: a call that was not stopped would still reach the listener
        server.enqueue(MockResponse().setBody("""{"status":"1","code":"100"}""").setHeadersDelay(300, TimeUnit.MILLISECONDS))
        forgetPwd()
        takeForm()
        EyouApi.onDestroy(activity)
        assertFalse(idleUntil(1000) { events.isNotEmpty() })
        // cancelled: no onError, no toast
        assertNull(latestToast())

        answer("""{"status":"1","code":"100"}""")
        forgetPwd()
        assertTrue(idleUntil { events.isNotEmpty() })
        // On success, dismissLoading comes before onForgetPwdSuccess.
        assertEquals(listOf("dismiss", "success"), events)
    }
}
