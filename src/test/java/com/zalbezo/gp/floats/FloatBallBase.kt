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
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/** The float ball started as a game starts it, and the ways a player reaches it. */
abstract class FloatBallBase : SdkTest() {
    val ball: FloatLayout get() = FloatLayout.getInstance(activity)
    val btn: View get() = ball.findViewById(R.id.float_eyou_ll)

    /** The server's answers by path; any other request (init's upgrade check and install track) fails quietly. */
    private val replies = ConcurrentHashMap<String, String>()
    private var taken = 0

    /** The server's float flag stored, then init. */
    fun startGame() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = replies[request.path!!.removePrefix("/")]
                ?.let { MockResponse().setHeader("Content-Type", "application/json").setBody(it) }
                ?: MockResponse().setResponseCode(500)
        }
        SpUtils.putSpValue(activity, "isShowFloat", "1")
        EyouApi.init(activity)
        // shown, and half hidden by the timer
        waitFor { ball.isAttachedToWindow && btn.animation != null }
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

    private val clickedAt = HashMap<View, Long>()

    /** Clicks a view as a player does: never twice within the views' 800 ms (real time). */
    fun View.click(id: Int) {
        val view = findViewById<View>(id)
        Thread.sleep(maxOf(0L, 850L - (System.currentTimeMillis() - (clickedAt[view] ?: 0L))))
        later()
        clickedAt[view] = System.currentTimeMillis()
        view.performClick()
        idle()
    }

    fun dialogWith(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    fun Dialog.click(id: Int) = window!!.decorView.click(id)

    fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Answers [path] with [json] and gives the fields of the request that [action] sends there. */
    fun reply(path: String, json: String, action: () -> Unit): Map<String, String> {
        replies[path] = json
        action()
        while (true) {
            waitFor { server.requestCount > taken }
            taken++
            val (request, form) = takeForm()
            if (request.path == "/$path") return form
        }
    }

    /** The first answer of a run may take seconds (Moshi adapters are built then). */
    fun waitFor(done: () -> Boolean) = assertTrue(idleUntil(30000, done))

    fun toastBecomes(resId: Int) = waitFor { latestToast() == activity.getString(resId) }

    /** Opens the account dialog: role data given to the ball, tap, account entry. */
    fun accountDialog(): Dialog {
        ball.showView("s1", "r1", "u1")
        tap()
        popup()!!.click(R.id.ll_float_account)
        return dialogWith(R.id.bind_phone_rl)!!
    }
}
