package com.zalbezo.gp.floats

import android.app.Dialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.SdkTest
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The float ball started as a game starts it, and the ways a player reaches it. */
abstract class FloatBallBase : SdkTest() {
    val ball: FloatLayout get() = FloatLayout.getInstance(activity)
    val btn: View get() = ball.findViewById(R.id.float_eyou_ll)

    /** The server's float flag stored, then init; its upgrade check and install track fail quietly. */
    fun startGame() {
        SpUtils.putSpValue(activity, "isShowFloat", "1")
        answer("{}", 500)
        answer("{}", 500)
        EyouApi.init(activity)
        repeat(2) { server.takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("init sent no request") }
        // shown, and half hidden by the timer
        assertTrue(idleUntil { ball.isAttachedToWindow && btn.animation != null })
    }

    fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    fun touch(action: Int, x: Float, y: Float) {
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    fun tap() {
        later()
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 10f)
    }

    /** The ball's popup while it shows. */
    fun popup(): View? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView

    fun View.click(id: Int) {
        later()
        findViewById<View>(id).performClick()
        idle()
    }

    fun dialogWith(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    fun Dialog.click(id: Int) = window!!.decorView.click(id)

    fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Answers the next request with [json] and checks it went to [path]; gives its fields. */
    fun reply(path: String, json: String, action: () -> Unit): Map<String, String> {
        answer(json)
        action()
        val (request, form) = takeForm()
        assertEquals("/$path", request.path)
        return form
    }

    fun toastBecomes(resId: Int) = assertTrue(idleUntil { latestToast() == activity.getString(resId) })

    /** Opens the account dialog: role data given to the ball, tap, account entry. */
    fun accountDialog(): Dialog {
        ball.showView("s1", "r1", "u1")
        tap()
        popup()!!.click(R.id.ll_float_account)
        return dialogWith(R.id.bind_phone_rl)!!
    }
}
