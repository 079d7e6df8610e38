package com.zalbezo.gp

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.utils.lastClickTime
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The server answers per path from [routes] ("{}" otherwise); [sent] gives what reached each path. */
abstract class RoutedSdkTest : SdkTest() {
    val routes = HashMap<String, String>()
    private val seen = mutableListOf<Pair<String, Map<String, String>>>()

    @Before
    fun routeByPath() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse()
                .setHeader("Content-Type", "application/json")
                .setBody(routes[request.requestUrl!!.pathSegments.last()] ?: "{}")
        }
    }

    fun sent(path: String): List<Map<String, String>> {
        while (seen.size < server.requestCount) {
            val (request, form) = takeForm()
            seen += request.requestUrl!!.pathSegments.last() to form
        }
        return seen.filter { it.first == path }.map { it.second }
    }

    /** The first request of a run may take a while on a busy machine. */
    fun waitFor(done: () -> Boolean) = assertTrue(idleUntil(20000, done))

    /** A click as a player makes it: long after the last one (the SDK drops clicks within 800 ms, wall time). */
    fun View.tap() {
        lastClickTime = 0L
        performClick()
        idle()
    }

    fun Dialog.tap(id: Int) = findViewById<View>(id).tap()

    fun shownDialogWith(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /** Runs the Facebook screen the SDK started and forwards its result as the game does. */
    fun finishFacebookScreen() {
        val started = shadowOf(activity).nextStartedActivityForResult
        val screenClass = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
        val screen = shadowOf(Robolectric.buildActivity(screenClass, started.intent).setup().get())
        EyouApi.onActivityResult(activity, started.requestCode, screen.resultCode, screen.resultIntent)
    }
}
