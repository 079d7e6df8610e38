/*
 * Checks the rules behind the floating ball: which popup entries appear for the role, tourist,
 * bound and news flags. It also checks which drawable and slide-out shift the hidden ball takes on
 * each side, and how checkBindPhone answers and bind-dialog input checks decide the next dialog or
 * toast. shiftOf measures an animation's final horizontal offset, and drawableOfBall reads the
 * resource behind the ball's background, so both sides can be compared with plain numbers.
 */
package com.zalbezo.gp.floats

import android.content.DialogInterface
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class FloatRulesTest : FloatBallBase() {

    /** How far (in % of the ball's width) an animation leaves the ball. */
    private fun shiftOf(animation: Animation): Float {
        // Sizes of 100 make a shift given in percent of the ball's own width come out as the same
        // number of pixels.
        animation.initialize(100, 100, 100, 100)
        animation.startTime = 0
        val end = Transformation()
        // Evaluating at elapsed time equal to the duration gives the end state of the animation.
        animation.getTransformation(animation.duration, end)
        // The 3x3 matrix values are copied out, and MTRANS_X holds the horizontal translation.
        return FloatArray(9).also { end.matrix.getValues(it) }[Matrix.MTRANS_X]
    }

    /**
     * The resource id the ball's current background drawable was created from.
     */
    private fun drawableOfBall() = shadowOf(btn.background).createdFromResId

    @Test
    fun popupEntriesFollowRoleTouristBoundAndNews() {
        startGame()
        SpUtils.putSpValue(activity, "eyou_is_bound", "0")
        SpUtils.putSpValue(activity, "isNews", true)
        // showView supplies role data, which makes the account entry visible.
        ball.showView("s1", "r1", "u1")
        tap()
        var popup = popup()!!
        val shown = { id: Int -> popup.findViewById<View>(id).visibility == View.VISIBLE }
        // With that role data and news flagged, the account entry and its news point show and the
        // customer entry is hidden. eyou_is_bound "0" shows the bind entry.
        assertEquals(listOf(true, false, true, true), listOf(R.id.ll_float_account, R.id.ll_float_customer,
            R.id.ll_float_tour_bind, R.id.iv_account_point).map(shown))
        popup.click(R.id.ll_float_main)
        // a tourist sees the bind entry even when the account counts as bound
        SpUtils.putSpValue(activity, "eyou_is_bound", "1")
        SpUtils.putSpValue(activity, "istour", "1")
        tap()
        popup = popup()!!
        assertTrue(shown(R.id.ll_float_tour_bind))
        popup.click(R.id.ll_float_main)
        SpUtils.putSpValue(activity, "istour", "0")
        tap()
        popup = popup()!!
        // A bound account that is not a tourist gets no bind entry.
        assertFalse(shown(R.id.ll_float_tour_bind))
    }

    @Test
    fun ballHidesAndSnapsOnItsSide() {
        SpUtils.setDisplayRight(activity, true)
        // news before the ball hid: the plain ball, then the side's point once hidden
        FloatManager.getInstance(activity).upUIView()
        assertEquals(R.drawable.ic_eyou_float, drawableOfBall())
        startGame()
        assertEquals(R.drawable.ic_float_right_point, drawableOfBall())
        // When hidden on the right side, the ball is shifted by half its width to the right.
        assertEquals(50f, shiftOf(btn.animation), 0.1f)

        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 300f, 100f)
        touch(MotionEvent.ACTION_UP, 300f, 100f)
        later()
        val width = activity.resources.displayMetrics.widthPixels
        assertTrue(SpUtils.isDisplayRight(activity))
        // The saved X is 10 more than the layout x that the ball snaps to, which is the screen
        // width plus the ball's width.
        assertEquals((10 + width + ball.width).toFloat(), SpUtils.getFloatX(activity))
        assertEquals(width + ball.width, (ball.layoutParams as WindowManager.LayoutParams).x)

        // released on the left half: the left edge, hidden to the left
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 100f, 50f)
        touch(MotionEvent.ACTION_UP, 100f, 50f)
        later()
        // The point drawable appears only once the ball has hidden after the slide, so the test
        // waits for it.
        waitFor { drawableOfBall() == R.drawable.ic_float_left_point }
        // On the left side the hidden ball is shifted by half its width the other way.
        assertEquals(-50f, shiftOf(btn.animation), 0.1f)
        assertEquals(0, (ball.layoutParams as WindowManager.LayoutParams).x)
        assertFalse(SpUtils.isDisplayRight(activity))
    }

    @Test
    fun phoneCheckResultsLeadToTheirDialogs() {
        startGame()
        val account = accountDialog()
        // neither unbound nor bound: the server's text
        reply("checkBindPhone", """{"status":"0","code":"100","info":"try later"}""") { account.click(R.id.bind_phone_rl) }
        waitFor { latestToast() == "try later" }
        assertNull(dialogWith(R.id.tv_get_code))
        // changing the password without a bound phone asks to bind first
        val ask = {
            reply("checkBindPhone", """{"status":"1","code":"100"}""") { account.click(R.id.update_pwd_rl) }
            waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            ShadowAlertDialog.getLatestAlertDialog()
        }
        // Declining the prompt keeps the account dialog and opens nothing else.
        ask().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(dialogWith(R.id.tv_get_code))
        assertTrue(account.isShowing)
        ask().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val bind = dialogWith(R.id.tv_get_code)!!
        // The confirm button checks the country first, then the phone and code fields.
        bind.click(R.id.tv_confirm)
        assertEquals(activity.getString(R.string.country_select_text), latestToast())
        bind.click(R.id.country_select_rl)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        bind.type(R.id.et_phone, "5550100")
        bind.click(R.id.tv_confirm)
        assertEquals(activity.getString(R.string.content_can_not_be_empty), latestToast())
        bind.type(R.id.et_code, "1")
        // A failed bind toasts bind_fail_text followed by the server's info, and the dialog stays
        // open for another try.
        reply("bindPhone", """{"status":"0","info":" used"}""") { bind.click(R.id.tv_confirm) }
        waitFor { latestToast() == activity.getString(R.string.bind_fail_text) + " used" }
        assertTrue(bind.isShowing)
    }
}
