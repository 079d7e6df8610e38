/*
 * Drives the floating ball overlay the way a player would and checks what each action leaves
 * behind. Each test calls startGame first, then uses tap, touch and click to move through the
 * ball, its popup menu and the dialogs behind the menu entries. The checks look at view
 * visibility, values saved through SpUtils, the form fields a request carried (as returned by
 * reply), toasts and started activities. reply takes the JSON answer together with the block that
 * sends the request, so each answer is queued for the click that triggers it. The tests share the
 * FloatBallBase fixture of activity, ball and btn, which holds between steps.
 */
package com.zalbezo.gp.floats

import android.app.Activity
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class FloatBallTest : FloatBallBase() {

    @Test
    fun ballShowsAndTapOpensPopup() {
        startGame()
        tap()
        // The non-null assertion makes the test fail right here if the tap did not open a popup.
        val popup = popup()!!
        // init's flags: no role data, bound non-tourist account
        for (id in listOf(R.id.ll_float_main, R.id.ll_float_hide, R.id.ll_float_share, R.id.ll_float_fb,
                R.id.ll_float_customer, R.id.ll_float_bbs, R.id.ll_float_app)) {
            // Seven entries are checked, and every one of them must be visible with the flags
            // startGame leaves.
            assertEquals(View.VISIBLE, popup.findViewById<View>(id).visibility)
        }
        // Without role data the account entry stays hidden.
        assertEquals(View.GONE, popup.findViewById<View>(R.id.ll_float_account).visibility)
        // The tourist-bind entry stays hidden too, because the account counts as bound and is not
        // a tourist account.
        assertEquals(View.GONE, popup.findViewById<View>(R.id.ll_float_tour_bind).visibility)
        // a second tap leaves one popup, which main closes
        tap()
        // The second tap detaches the first popup's view, so popup() afterwards returns the new
        // one.
        assertFalse(popup.isAttachedToWindow)
        popup()!!.click(R.id.ll_float_main)
        // After the main entry is clicked, no popup remains at all.
        assertNull(popup())
    }

    @Test
    fun dragAndReleaseSnapsToEdgeAndSavesPosition() {
        startGame()
        // The drag starts at (10,10) and ends at (60,100), a move of (50,90).
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 60f, 100f)
        touch(MotionEvent.ACTION_UP, 60f, 100f)
        // Y keeps the drag's 90, but X is saved as 0 because a release at x 60 snaps the ball to
        // the left edge.
        assertEquals(0f, SpUtils.getFloatX(activity))
        assertEquals(90f, SpUtils.getFloatY(activity))
        assertFalse(SpUtils.isDisplayRight(activity))
        // no tap gets through while the ball slides
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 10f)
        assertNull(popup())
        // later() lets the slide finish, and the layout params then match the saved 0 and 90.
        later()
        val params = ball.layoutParams as WindowManager.LayoutParams
        assertEquals(0, params.x)
        assertEquals(90, params.y)
        // Once the ball has settled, a tap opens the popup again.
        tap()
        assertNotNull(popup())
    }

    @Test
    fun hideRemovesBall() {
        startGame()
        tap()
        // The hide entry closes the popup and also removes the ball from the window.
        popup()!!.click(R.id.ll_float_hide)
        assertNull(popup())
        assertFalse(ball.isAttachedToWindow)
        // The removal is stored under isFloatRemove as "1", replacing its default of "0".
        assertEquals("1", SpUtils.getSpValue(activity, "isFloatRemove", "0"))
    }

    @Test
    fun shareAndFacebookEntriesFetchTheLink() {
        startGame()
        // The same link answer serves both the share entry and the Facebook entry; only its url
        // field is checked later.
        val link = """{"status":"1","info":{"sharepic":"p.png","url":"https://fb.example/page"}}"""
        tap()
        popup()!!.click(R.id.ll_float_share)
        // The share entry opens a dialog that holds the Facebook share button.
        val share = dialogWith(R.id.iv_float_share_fb)!!
        assertEquals(activity.getString(R.string.float_share_text), share.findViewById<TextView>(R.id.tv_fb_title).text)
        // The click posts getFloatFBLink, and its form carries the zalbezo_id resource as
        // Client_id.
        val form = reply("getFloatFBLink", link) { share.click(R.id.iv_float_share_fb) }
        assertEquals(activity.getString(R.string.zalbezo_id), form["Client_id"])
        val started = shadowOf(activity)
        // The share activity is started after the answer arrives, so the test waits for it instead
        // of reading it at once.
        waitFor { started.peekNextStartedActivityForResult() != null }
        val shareRequest = started.nextStartedActivityForResult
        assertEquals("https://fb.example/page", shareRequest.intent.getStringExtra("url"))
        // Passing RESULT_OK with the started request code back through EyouApi.onActivityResult
        // should produce the success toast.
        EyouApi.onActivityResult(activity, shareRequest.requestCode, Activity.RESULT_OK, Intent())
        assertEquals(activity.getString(R.string.float_share_success_text), latestToast())
        // Cleared so that the next waitFor sees only what the Facebook entry starts.
        started.clearNextStartedActivities()

        tap()
        popup()!!.click(R.id.ll_float_fb)
        val page = dialogWith(R.id.iv_float_share_fb)!!
        reply("getFloatFBLink", link) { page.click(R.id.iv_float_share_fb) }
        // With the same link, the Facebook entry opens the url in an ACTION_VIEW intent rather
        // than a share activity for result.
        waitFor { started.peekNextStartedActivity() != null }
        val open = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://fb.example/page", open.dataString)
    }

    @Test
    fun accountDialogBindsPhone() {
        startGame()
        val account = accountDialog()
        // The pay entry is hidden here because paymentflag was not set.
        assertEquals(View.GONE, account.findViewById<View>(R.id.pay_rl).visibility)
        // A checkBindPhone answer of status "1" with code "100" leads to the bind dialog, and the
        // form carries the role's server and role ids.
        val check = reply("checkBindPhone", """{"status":"1","code":"100"}""") { account.click(R.id.bind_phone_rl) }
        assertEquals("s1" to "r1", check["serverid"] to check["roleid"])
        waitFor { dialogWith(R.id.tv_get_code) != null }
        val bind = dialogWith(R.id.tv_get_code)!!
        // The account dialog is hidden while the bind dialog is up, and it shows again after a
        // successful bind.
        assertFalse(account.isShowing)
        bind.click(R.id.country_select_rl)
        // The first country in the list gives area code "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("1", bind.findViewById<TextView>(R.id.tv_country_code).text)
        bind.type(R.id.et_phone, "5550100")
        // The token tk9 from getPhoneCode is kept and sent later, together with the typed code, in
        // bindPhone.
        val code = reply("getPhoneCode", """{"status":"1","token":"tk9"}""") { bind.click(R.id.tv_get_code) }
        assertEquals("1" to "5550100", code["area"] to code["phone"])
        toastBecomes(R.string.code_attention_get_text)
        bind.type(R.id.et_code, "4321")
        val bound = reply("bindPhone", """{"status":"1"}""") { bind.click(R.id.tv_confirm) }
        assertEquals("tk9" to "4321", bound["token"] to bound["code"])
        toastBecomes(R.string.bind_success_text)
        assertFalse(bind.isShowing)
        assertTrue(account.isShowing)
        // a bound phone only shows that it is bound
        reply("checkBindPhone", """{"status":"1","code":"109"}""") { account.click(R.id.bind_phone_rl) }
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.float_phone_bound_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun accountDialogUpdatesPasswordByPhoneAndOpensMorePay() {
        startGame()
        // Setting paymentflag to "1" lets the account dialog offer the pay entry, which is used at
        // the end of this test.
        SpUtils.putSpValue(activity, "paymentflag", "1")
        val account = accountDialog()
        // Code "109" opens the password dialog even though status is "0".
        reply("checkBindPhone", """{"status":"0","code":"109"}""") { account.click(R.id.update_pwd_rl) }
        waitFor { dialogWith(R.id.et_old_pwd) != null }
        val pwd = dialogWith(R.id.et_old_pwd)!!
        // each show/hide button masks its own field
        pwd.click(R.id.iv_old_pwd_display)
        pwd.click(R.id.iv_new_pwd_display)
        assertTrue(listOf(R.id.et_old_pwd, R.id.et_new_pwd).all { pwd.findViewById<EditText>(it).transformationMethod is PasswordTransformationMethod })
        pwd.click(R.id.country_select_rl)
        // Country item 5 yields area "86", as the form check below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5)
        pwd.type(R.id.et_phone, "5550100")
        reply("getPhoneCode", """{"status":"1","token":"tk7"}""") { pwd.click(R.id.tv_get_code) }
        toastBecomes(R.string.code_attention_get_text)
        // The repeated new password is typed but is not among the form fields checked below.
        mapOf(R.id.et_code to "11", R.id.et_old_pwd to "old1", R.id.et_new_pwd to "new1", R.id.et_new_pwd_again to "new1")
            .forEach { (id, text) -> pwd.type(id, text) }
        val form = reply("updatePwdByPhone", """{"status":"1"}""") { pwd.click(R.id.tv_confirm) }
        assertEquals(listOf("86", "tk7", "old1", "new1"), listOf(form["area"], form["token"], form["old_pwd"], form["new_pwd"]))
        toastBecomes(R.string.update_success_text)
        assertTrue(account.isShowing)

        // The pay entry starts MorePayActivity with the role's server, role and SDK user ids.
        account.click(R.id.pay_rl)
        val pay = shadowOf(activity).nextStartedActivity
        assertEquals(MorePayActivity::class.java.name, pay.component!!.className)
        assertEquals(listOf("s1", "r1", "u1"), listOf("serverId", "roleId", "sdkUid").map { pay.getStringExtra(it) })
    }

    @Test
    fun touristAndAccountBind() {
        startGame()
        // Marking the account as a tourist makes the popup show the tourist-bind entry.
        SpUtils.putSpValue(activity, "istour", "1")
        tap()
        popup()!!.click(R.id.ll_float_tour_bind)
        val tourist = dialogWith(R.id.tv_tourist_bind)!!
        // Submitting with every field empty only toasts and sends no request.
        tourist.click(R.id.tv_tourist_bind)
        assertEquals(activity.getString(R.string.content_can_not_be_empty), latestToast())
        tourist.type(R.id.et_username, "player1")
        tourist.type(R.id.et_pwd, "pw1")
        tourist.type(R.id.et_pwd_again, "pw2")
        // Mismatched passwords are caught on the device before any request is sent.
        tourist.click(R.id.tv_tourist_bind)
        assertEquals(activity.getString(R.string.two_password_does_not_match), latestToast())
        // The tourist name saved before the valid submit is what goes out as OldUsername.
        SpUtils.putSpValue(activity, "tour_username", "guest7")
        tourist.type(R.id.et_pwd_again, "pw1")
        val form = reply("touristBind", """{"status":"1"}""") { tourist.click(R.id.tv_tourist_bind) }
        assertEquals(listOf("player1", "pw1", "guest7"), listOf(form["Username"], form["Password"], form["OldUsername"]))
        toastBecomes(R.string.tourist_bind_success_text)
        assertFalse(tourist.isShowing)
        // A successful tourist bind saves the new username and clears istour to "0".
        assertEquals("player1" to "0", SpUtils.getSpValue(activity, "username", "") to SpUtils.getSpValue(activity, "istour", ""))

        // an account not yet bound takes the account bind
        SpUtils.putSpValue(activity, "eyou_is_bound", "0")
        tap()
        popup()!!.click(R.id.ll_float_tour_bind)
        val account = dialogWith(R.id.tv_tourist_bind)!!
        account.type(R.id.et_username, "player2")
        account.type(R.id.et_pwd, "pw3")
        account.type(R.id.et_pwd_again, "pw3")
        assertNotNull(reply("eyouAccountBind", """{"status":"1"}""") { account.click(R.id.tv_tourist_bind) }["payload"])
        toastBecomes(R.string.tourist_bind_success_text)
        assertEquals("player2" to "1", SpUtils.getSpValue(activity, "username", "") to SpUtils.getSpValue(activity, "eyou_is_bound", ""))
    }

    @Test
    fun customerServiceNewsShowsRedPoint() {
        startGame()
        val im = Robolectric.buildActivity(IMActivity::class.java).setup().get()
        // The IM page's script interface reports news through smsnotify.
        im.JavaScriptInterface().smsnotify()
        // The news is handled on the main looper, so idle() runs it before the checks.
        idle()
        // The ball sits on the left side, so it shows the left-side red-point drawable.
        assertEquals(R.drawable.ic_float_left_point, shadowOf(btn.background).createdFromResId)
        tap()
        assertEquals(View.VISIBLE, popup()!!.findViewById<View>(R.id.iv_customer_point).visibility)
    }
}
