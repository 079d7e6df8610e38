/*
 * Drives EyouApi.login through its dialogs the way a player would, against a MockWebServer
 * dispatcher. The dispatcher answers each request from routes, keyed by the last segment of its
 * path. Each test types into fields and clicks, then checks three things: the listener's results
 * in arrival order through next(), the posted form fields through sent(), and what was saved
 * through SpUtils. Sign-in screens that the SDK starts for a result are built and run by
 * finishSignIn, which hands their result back as a game would. The last test calls the model
 * parsers directly to check the message for each server code.
 */
package com.zalbezo.gp.login

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.text.method.HideReturnsTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.SdkTest
import com.zalbezo.gp.bean.EyouForgetPwdResultData
import com.zalbezo.gp.bean.EyouLoginResultData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.google.GoogleServiceManager
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.gp.login.forgetpwd.callback.OnRequestForgetPwdListener
import com.zalbezo.gp.login.forgetpwd.model.ForgetPwdModelImpl
import com.zalbezo.gp.login.login.callback.OnRequestLoginListener
import com.zalbezo.gp.login.login.model.LoginModelImpl
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener
import com.zalbezo.gp.login.register.model.RegisterModelImpl
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.lastClickTime
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** EyouApi.login as a game calls it, the server answering per path from [routes]. */
class LoginTest : SdkTest() {
    /**
     * Maps a path's last segment to the JSON body returned for it. Changing an entry between
     * clicks changes the next answer.
     */
    private val routes = HashMap<String, String>()
    /**
     * Every request taken from the server so far, in order, as path and form fields. sent()
     * extends it only by the requests it has not yet taken.
     */
    private val seen = mutableListOf<Pair<String, Map<String, String>>>()
    /**
     * Each listener callback becomes "ok:<userId>" or "fail:<error>". next() reads them oldest
     * first.
     */
    private val results = mutableListOf<String>()
    private val listener = object : OnLoginListener {
        override fun onLoginSuccessful(userId: String) {
            results += "ok:$userId"
        }

        override fun onLoginFailed(error: String) {
            results += "fail:$error"
        }
    }

    @Before
    fun routeServer() {
        // Every answer is sent as JSON. A path with no entry in routes gets "{}".
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setHeader("Content-Type", "application/json")
                .setBody(routes[request.requestUrl!!.pathSegments.last()] ?: "{}")
        }
        // the sign-in stand-ins keep a signed-in user in memory from an earlier test
        FacebookManager.facebookLogout()
        GoogleServiceManager.signOut()
    }

    private fun s(id: Int) = activity.getString(id)

    /** Opens the login dialog as a game does and returns it. */
    private fun login(): Dialog {
        EyouApi.login(activity, listener)
        idle()
        return ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.tv_login) != null }
    }

    private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A user's click, later than the 800 ms repeat guard. */
    private fun Dialog.click(id: Int) {
        // Clearing lastClickTime on the view lets clicks that follow each other quickly all count.
        // idle() then runs the work the click posted.
        findViewById<View>(id).apply { lastClickTime = 0L }.performClick()
        idle()
    }

    /**
     * Walks the window's views depth first and collects the text of every TextView, EditText and
     * button text included. This finds a message in a dialog without knowing its view id.
     */
    private fun Dialog.texts(): List<String> {
        val found = mutableListOf<String>()
        fun walk(view: View) {
            if (view is TextView) found += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(window!!.decorView)
        return found
    }

    /** The next result the game's listener got. */
    private fun next(): String {
        // Fails the test if no result arrives in time, rather than failing with an index error.
        assertTrue(idleUntil { results.isNotEmpty() })
        return results.removeAt(0)
    }

    /** The fields of every request to [path] so far. */
    private fun sent(path: String): List<Map<String, String>> {
        // server.requestCount counts every request received. The loop takes only the ones not yet
        // in seen, so calling sent() again never takes a request twice.
        while (seen.size < server.requestCount) {
            val (request, form) = takeForm()
            seen += request.requestUrl!!.pathSegments.last() to form
        }
        return seen.filter { it.first == path }.map { it.second }
    }

    /** Runs the sign-in screen the SDK opened and hands its result to EyouApi.onActivityResult. */
    private fun finishSignIn() {
        val started = shadowOf(activity).nextStartedActivityForResult
        // The screen class is read from the started intent, so one helper serves both the Facebook
        // and the Google sign-in screens.
        val screenClass = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
        // setup() runs the screen through create, start and resume. The shadow then holds the
        // result code and intent the screen set.
        val screen = shadowOf(Robolectric.buildActivity(screenClass, started.intent).setup().get())
        EyouApi.onActivityResult(activity, started.requestCode, screen.resultCode, screen.resultIntent)
    }

    @Test
    fun accountLoginSavesTheUserAndClosesTheDialogAnErrorCodeShowsItsMessage() {
        // Status "0" with code 202: the listener gets the app's own password error text, not the
        // server's msg.
        routes["eyouLogin"] = """{"status":"0","code":"202","msg":"server text"}"""
        val dialog = login()
        dialog.type(R.id.et_username, "alice")
        dialog.type(R.id.et_pwd, "secret")
        dialog.click(R.id.tv_login)
        assertEquals("fail:" + s(R.string.password_error_text), next())
        assertTrue(s(R.string.password_error_text) in latestDialog()!!.texts())
        // A failed login leaves the dialog open, so the same dialog is clicked again with a new
        // answer.
        assertTrue(dialog.isShowing)

        routes["eyouLogin"] = """{"status":"1","code":"100","sdkuid":"u1"}"""
        dialog.click(R.id.tv_login)
        assertEquals("ok:u1", next())
        assertFalse(dialog.isShowing)
        assertEquals("alice", sent("eyouLogin").last()["Username"])
        // The password is posted AES-encrypted and stored encrypted too, as the next lines check.
        assertEquals("secret", AESEncode().decrypt(sent("eyouLogin").last()["Password"]!!))
        assertEquals("u1", SpUtils.getSpValue(activity, "userId", ""))
        assertEquals("eyouLogin", SpUtils.getSpValue(activity, "loginType", ""))
        assertEquals("secret", AESEncode().decrypt(SpUtils.getSpValue(activity, "password", "")))
    }

    @Test
    fun registerOpensItsAgreementsNeedsThePrivacyBoxAndLogsTheNewUserIn() {
        routes["registerForEyou"] = """{"status":"1","code":"100","uid":"n1"}"""
        val dialog = login()
        // Opening register hides the login dialog. The back arrow on the register dialog shows it
        // again.
        dialog.click(R.id.tv_reg)
        assertFalse(dialog.isShowing)
        latestDialog()!!.click(R.id.iv_back)
        assertTrue(dialog.isShowing)
        dialog.click(R.id.tv_reg)
        val register = latestDialog()!!
        register.click(R.id.tv_service_agreement)
        assertEquals(s(R.string.login_service_agreement_url), shadowOf(activity).nextStartedActivity.dataString)
        register.click(R.id.tv_privacy_agreement)
        assertEquals(s(R.string.login_privacy_agreement_url), shadowOf(activity).nextStartedActivity.dataString)

        register.type(R.id.et_username, "bob")
        register.type(R.id.et_pwd, "pw1")
        // With the privacy box unchecked, the click only shows a toast and posts nothing.
        register.click(R.id.tv_register)
        assertEquals(s(R.string.privacy_unselect), latestToast())
        assertTrue(sent("registerForEyou").isEmpty())
        register.click(R.id.cb_privacy_select)
        register.click(R.id.tv_register)
        assertEquals("ok:n1", next())
        assertFalse(register.isShowing)
        // The register request's Password field holds the typed text as it is.
        assertEquals("pw1", sent("registerForEyou").single()["Password"])
        assertEquals("bob", SpUtils.getSpValue(activity, "username", ""))
    }

    @Test
    fun forgotPasswordChecksTheInputThenSendsTheRequest() {
        routes["forgetPwd"] = """{"status":"1","code":"100"}"""
        val dialog = login()
        dialog.click(R.id.tv_forget_pwd)
        assertFalse(dialog.isShowing)
        val forget = latestDialog()!!
        // The checks run in order: a missing username, then a missing email, then an address like
        // alice.mail. Each one stops before any request is posted.
        forget.click(R.id.tv_forget_pwd)
        assertEquals(s(R.string.account_username_input_text), latestToast())
        forget.type(R.id.et_username, "alice")
        forget.click(R.id.tv_forget_pwd)
        assertEquals(s(R.string.email_uncomplete_text), latestToast())
        forget.type(R.id.et_email, "alice.mail")
        forget.click(R.id.tv_forget_pwd)
        assertEquals(s(R.string.email_verification_failure_text), latestToast())
        assertTrue(sent("forgetPwd").isEmpty())

        forget.type(R.id.et_email, "alice@mail.example")
        forget.click(R.id.tv_forget_pwd)
        // The success toast appears only after the server answers, so the test waits for it.
        assertTrue(idleUntil { latestToast() == s(R.string.email_sent_success_text) })
        assertEquals("alice@mail.example", sent("forgetPwd").single()["email"])
        forget.click(R.id.iv_back)
        assertFalse(forget.isShowing)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun touristLoginRegistersTheDeviceFirstAndLogsInOnCode401() {
        routes["registerForEyou"] = """{"status":"1","code":"100","uid":"t1"}"""
        login().click(R.id.tv_tourist_login)
        assertEquals("ok:t1", next())
        val device = DeviceUtils.getAndroidId(activity)
        // A tourist registers with the device's Android id as its username.
        assertEquals(device, sent("registerForEyou").single()["Username"])
        assertEquals("TouristLogin", SpUtils.getSpValue(activity, "loginType", ""))

        // quick register (register dialog) runs the same tourist login; 401: the device account exists
        routes["registerForEyou"] = """{"status":"0","code":"401"}"""
        routes["eyouLogin"] = """{"status":"1","code":"100","sdkuid":"t1"}"""
        val dialog = login()
        dialog.click(R.id.tv_reg)
        latestDialog()!!.click(R.id.tv_quick_register)
        assertEquals("ok:t1", next())
        assertFalse(dialog.isShowing)
        assertEquals(device, sent("eyouLogin").single()["Username"])
        // After this path oneTour is false and istour is "1".
        assertFalse(SpUtils.getSpValue(activity, "oneTour", true))
        assertEquals("1", SpUtils.getSpValue(activity, "istour", ""))
    }

    @Test
    fun facebookLoginTakesTheSignInResultThroughOnActivityResult() {
        // The answer to ids_for_business supplies the ids that fbLogin posts as fb_id_0 and
        // app_id_0. Status "2" counts as a successful fbLogin here.
        routes["ids_for_business"] = """{"data":[{"id":"fbA","app":{"id":"app1"}}]}"""
        routes["fbLogin"] = """{"status":"2","uid":"f1","eyou_is_bound":"1"}"""
        login().click(R.id.tv_fb_login)
        // Nothing reaches the listener until the sign-in result is forwarded through
        // onActivityResult.
        assertTrue(results.isEmpty())
        finishSignIn()
        assertEquals("ok:f1", next())
        val token = FacebookManager.getCurrentAccessToken()!!
        assertEquals(token.token, sent("ids_for_business").single()["access_token"])
        assertEquals("fbA", sent("fbLogin").single()["fb_id_0"])
        assertEquals("app1", sent("fbLogin").single()["app_id_0"])
        assertEquals("fbLogin", SpUtils.getSpValue(activity, "loginType", ""))
        // uploadFBUserInfo is posted after the login result, so the test waits for it.
        assertTrue(idleUntil { sent("uploadFBUserInfo").isNotEmpty() })
        assertEquals(token.userId, sent("uploadFBUserInfo").single()["id"])
    }

    @Test
    fun googleLoginTakesTheSignInResultThroughOnActivityResult() {
        routes["googleLogin"] = """{"status":"1","uid":"g1","eyou_is_bound":"1"}"""
        EyouApi.init(activity)
        login().click(R.id.tv_google_login)
        assertTrue(results.isEmpty())
        finishSignIn()
        assertEquals("ok:g1", next())
        val account = GoogleSignIn.getLastSignedInAccount(activity)!!
        assertEquals(account.id, sent("googleLogin").single()["userid"])
        assertEquals(account.email, sent("googleLogin").single()["usermail"])
        assertEquals("googleLogin", SpUtils.getSpValue(activity, "loginType", ""))
    }

    @Test
    fun autoLoginReplaysTheSavedLoginType() {
        routes["registerForEyou"] = """{"status":"1","code":"100","uid":"t1"}"""
        val dialog = login()
        // With auto login checked, the next login() replays the saved tourist login without any
        // input.
        dialog.click(R.id.cb_auto_login)
        dialog.click(R.id.tv_tourist_login)
        assertEquals("ok:t1", next())

        val again = login()
        assertEquals("ok:t1", next())
        assertFalse(again.isShowing)
        // The replay sends a second registerForEyou and no eyouLogin, because it uses the saved
        // login type.
        assertEquals(2, sent("registerForEyou").size)
        assertTrue(sent("eyouLogin").isEmpty())
    }

    @Test
    fun rememberedPasswordIsFilledInUntilTheBoxIsClearedTheEyeShowsIt() {
        routes["eyouLogin"] = """{"status":"1","code":"100","sdkuid":"u1"}"""
        val first = login()
        first.type(R.id.et_username, "alice")
        first.type(R.id.et_pwd, "secret")
        first.click(R.id.tv_login)
        assertEquals("ok:u1", next())

        val second = login()
        assertEquals("alice", second.text(R.id.et_username))
        assertEquals("secret", second.text(R.id.et_pwd))
        // After two taps the password field shows its text plainly.
        second.click(R.id.iv_pwd_display)
        second.click(R.id.iv_pwd_display)
        assertTrue(second.findViewById<EditText>(R.id.et_pwd).transformationMethod is HideReturnsTransformationMethod)
        // Unchecking the box takes effect without another login. The next dialog keeps the
        // username and leaves the password empty.
        second.click(R.id.cb_re_pwd)
        val third = login()
        assertEquals("alice", third.text(R.id.et_username))
        assertEquals("", third.text(R.id.et_pwd))
        assertFalse(third.findViewById<CheckBox>(R.id.cb_re_pwd).isChecked)
    }

    @Test
    fun backKeyAsksToLeaveAndYesFinishesTheGame() {
        val dialog = login()
        // Back on the login dialog opens an AlertDialog over it. The login dialog stays shown.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        val exit = latestDialog() as AlertDialog
        assertTrue(exit.isShowing)
        assertTrue(dialog.isShowing)
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun switchAccountSignsOutAndStopsTheReplay() {
        routes["googleLogin"] = """{"status":"1","uid":"g1"}"""
        routes["fbLogin"] = """{"status":"2","uid":"f1"}"""
        EyouApi.init(activity)
        login().click(R.id.tv_google_login)
        finishSignIn()
        assertEquals("ok:g1", next())
        val dialog = login()
        dialog.click(R.id.cb_auto_login)
        dialog.click(R.id.tv_fb_login)
        finishSignIn()
        assertEquals("ok:f1", next())

        // After a Google login and then a Facebook login with auto login on, this call signs out
        // of both.
        EyouApi.setAutoLoginStauts(activity, true)
        assertNull(FacebookManager.getCurrentAccessToken())
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        val again = login()
        // The replay is stopped: within 500 ms there is no result, no sign-in screen, and no
        // second fbLogin. The auto login box is still checked.
        assertFalse(idleUntil(500) { results.isNotEmpty() })
        assertTrue(again.isShowing)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(1, sent("fbLogin").size)
        assertTrue(again.findViewById<CheckBox>(R.id.cb_auto_login).isChecked)
    }

    @Test
    fun localCurrencyAnswerIsReadBackThroughTheApi() {
        routes["getLocalCurrency"] = """{"status":"1","code":"2","continentId":"3"}"""
        // Each login() sends getLocalCurrency. From its answer, code is read back as isCurrency
        // and continentId as ContinentId.
        login()
        assertTrue(idleUntil { EyouApi.ContinentId(activity) == "3" })
        assertEquals("2", EyouApi.isCurrency(activity))
        assertFalse(EyouApi.isTWDCurrency(activity))

        // a failed answer stands for local currency "1" (TWD) and continent "1"
        routes["getLocalCurrency"] = """{"status":"0"}"""
        login()
        assertTrue(idleUntil { EyouApi.ContinentId(activity) == "1" })
        assertEquals("1", EyouApi.isCurrency(activity))
        assertTrue(EyouApi.isTWDCurrency(activity))
    }

    @Test
    fun trackReachesAppsFlyerAndAdjust() {
        EyouApi.track(activity, "s1", "r1", "u1", "10", "function_button")
        val logs = ShadowLog.getLogs()
        // The AppsFlyer log holds the event name and server_id. The Adjust log holds the event
        // token from the adjust_function_button string.
        assertTrue(logs.any { it.tag == "AppsFlyer" && "function_button" in it.msg && "server_id=s1" in it.msg })
        assertTrue(logs.any { it.tag == "Adjust" && it.msg == "event " + s(R.string.adjust_function_button) })
    }

    @Test
    fun serverCodesGiveTheirMessages() {
        // The parsers are called directly and synchronously. Each listener appends what it got to
        // got, so got.last() is the latest outcome.
        val got = mutableListOf<String>()
        val login = object : OnRequestLoginListener {
            override fun showLoading() {}
            override fun dismissLoading() {}
            override fun onLoginSuccess(loginType: String, userId: String) {
                got += "$loginType:$userId"
            }

            override fun onLoginError(error: String) {
                got += error
            }
        }
        val register = object : OnRequestRegisterListener {
            override fun showLoading() {}
            override fun dismissLoading() {}
            override fun onRegisterSuccess(userId: String) {
                got += "registered:$userId"
            }

            override fun onRegisterError(error: String) {
                got += error
            }
        }
        val forget = object : OnRequestForgetPwdListener {
            override fun showLoading() {}
            override fun dismissLoading() {}
            override fun onForgetPwdSuccess() {
                got += "sent"
            }

            override fun onForgetPwdError(error: String) {
                got += error
            }
        }
        val model = LoginModelImpl()
        val accountCodes = mapOf(
            "101" to R.string.username_verification_failure_text, "103" to R.string.password_verification_failure_text,
            "201" to R.string.username_not_registerd_text, "202" to R.string.password_error_text,
            "203" to R.string.network_error_text, "254" to R.string.account_deactivated_text
        )
        for ((code, text) in accountCodes) {
            model.parseEyouLoginData(activity, "0", "u", "p", EyouLoginResultData("0", code, "msg"), login)
            assertEquals(code, s(text), got.last())
        }
        // With status "0", both an unknown code and code 100 pass the server's msg straight to
        // onLoginError.
        model.parseEyouLoginData(activity, "0", "u", "p", EyouLoginResultData("0", "999", "msg"), login)
        model.parseEyouLoginData(activity, "0", "u", "p", EyouLoginResultData("0", "100", "msg2"), login)
        assertEquals(listOf("msg", "msg2"), got.takeLast(2))

        val registerCodes = mapOf(
            "101" to R.string.username_verification_failure_text, "102" to R.string.program_error_text,
            "103" to R.string.password_verification_failure_text, "105" to R.string.email_verification_failure_text
        )
        // The tourist parser uses the register codes plus 254. The register parser uses the
        // register codes plus 401.
        for ((code, text) in registerCodes + ("254" to R.string.account_deactivated_text)) {
            model.parseTouristLoginData(activity, "d", "p", EyouRegResultData("0", code, "msg"), login)
            assertEquals("tourist $code", s(text), got.last())
        }
        for ((code, text) in registerCodes + ("401" to R.string.username_already_exists_text)) {
            RegisterModelImpl().parseData(activity, "u", "p", EyouRegResultData("0", code, "msg"), register)
            assertEquals("register $code", s(text), got.last())
        }
        // Status "1" with code 254 in the register parser gives the server's msg.
        RegisterModelImpl().parseData(activity, "u", "p", EyouRegResultData("1", "254", "reg msg"), register)
        assertEquals("reg msg", got.last())

        val forgetModel = ForgetPwdModelImpl()
        // Codes 308 and 310 map to the 303 and 307 texts. 308 maps the same way even with status
        // "1". An unknown code gives the server's msg.
        forgetModel.parseData(activity, EyouForgetPwdResultData("0", "308", "msg"), forget)
        assertEquals(s(R.string.email_error_code_303_text), got.last())
        forgetModel.parseData(activity, EyouForgetPwdResultData("0", "310", "msg"), forget)
        assertEquals(s(R.string.email_error_code_307_text), got.last())
        forgetModel.parseData(activity, EyouForgetPwdResultData("1", "308", "forget msg"), forget)
        assertEquals(s(R.string.email_error_code_303_text), got.last())
        forgetModel.parseData(activity, EyouForgetPwdResultData("0", "999", "forget msg"), forget)
        assertEquals("forget msg", got.last())
    }
}
