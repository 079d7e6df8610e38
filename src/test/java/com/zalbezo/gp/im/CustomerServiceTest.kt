/*
 * Checks the customer service flow for a player with no account. Opening it sends registerForEyou,
 * then getCustomerToken with the returned uid and the given server and role ids, and starts an
 * activity. The test builds IMActivity from that intent and decrypts the secret carried in the URL
 * its WebView loaded. It then calls the page's "android" bridge to close the activity.
 */
package com.zalbezo.gp.im

import android.webkit.WebView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.RoutedSdkTest
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder

class CustomerServiceTest : RoutedSdkTest() {
    @Test
    fun newPlayerIsRegisteredThenTheChatPageCarriesTheToken() {
        routes["registerForEyou"] = """{"status":"1","code":"100","uid":"777"}"""
        routes["getCustomerToken"] = """{"status":"1","code":"100","token":"tok-1"}"""
        EyouApi.openCustomerService(activity, "s1", "r1", "0")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertNotNull(sent("registerForEyou").single()["Username"])
        // getCustomerToken carries the uid from the registerForEyou answer, so the two calls run
        // in that order.
        assertEquals(listOf("777", "s1", "r1"), sent("getCustomerToken").single().let { listOf(it["userid"], it["serverid"], it["roleid"]) })

        val intent = shadowOf(activity).nextStartedActivity
        val im = Robolectric.buildActivity(IMActivity::class.java, intent).setup().get()
        val url = shadowOf(im.findViewById<WebView>(R.id.web)).lastLoadedUrl
        // The secret is everything after "secret=" in the loaded URL. It is URL-decoded,
        // AES-decrypted and then parsed as JSON. Its token field is Base64 on top of that.
        val secret = JSONObject(AESEncode().decrypt(URLDecoder.decode(url.substringAfter("secret="), "UTF-8")))
        assertEquals("tok-1", String(Base64.decode(secret.getString("token"))))
        assertEquals("777", secret.getString("uid"))

        val bridge = shadowOf(im.findViewById<WebView>(R.id.web)).getJavascriptInterface("android") as IMActivity.JavaScriptInterface
        // closeIM returns nothing to the script and finishes the IM activity.
        assertNull(fromScript { bridge.closeIM() })
        assertTrue(im.isFinishing)
    }
}
