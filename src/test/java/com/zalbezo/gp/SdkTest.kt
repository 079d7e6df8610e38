package com.zalbezo.gp

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import com.zalbezo.gp.network.cancelScope
import com.zalbezo.gp.utils.SingletonHolder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Base of the SDK's tests: a fresh host Activity, MockWebServer as the game's server (eyou.api.url and
 * eyou.graph.url point at it) and no SingletonHolder instance left over from an earlier test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    lateinit var server: MockWebServer
    lateinit var activity: Activity

    @Before
    fun startSdk() {
        resetSingletons()
        server = MockWebServer()
        server.start()
        System.setProperty("eyou.api.url", server.url("/").toString())
        System.setProperty("eyou.graph.url", server.url("/graph/").toString())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stopSdk() {
        cancelScope()
        idle()
        server.shutdown()
    }

    /** Queues one JSON answer of the server. */
    fun answer(json: String, code: Int = 200) {
        server.enqueue(MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json))
    }

    /** Runs the main looper's pending work. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds or [timeoutMs] passes; returns whether it held. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(10)
        }
        idle()
        return done()
    }

    /** The next request the server received, with its form (or query) fields decoded. */
    fun takeForm(): Pair<RecordedRequest, Map<String, String>> {
        val request = server.takeRequest(30, TimeUnit.SECONDS) ?: throw AssertionError("no request reached the server")
        val body = request.body.readUtf8().ifEmpty { request.requestUrl?.query ?: "" }
        val form = body.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        return request to form
    }

    /** Calls a page's JavaScript bridge as its script does, on a thread of its own; gives what the call threw. */
    fun fromScript(call: () -> Unit): Throwable? {
        var error: Throwable? = null
        thread { try { call() } catch (e: Throwable) { error = e } }.join()
        idle()
        return error
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    companion object {
        /** Clears the instance of every SingletonHolder companion of the main code. */
        fun resetSingletons() {
            val marker = "com/zalbezo/gp/utils/SingletonHolder.class"
            val url = SdkTest::class.java.classLoader!!.getResource(marker)!!
            val root = File(url.toURI()).path.removeSuffix(marker.replace('/', File.separatorChar)).let(::File)
            root.walk().filter { it.name.endsWith("\$Companion.class") }.forEach { file ->
                val name = file.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.')
                val companion = Class.forName(name, false, SdkTest::class.java.classLoader)
                if (SingletonHolder::class.java.isAssignableFrom(companion)) {
                    val holder = companion.declaringClass.getDeclaredField("Companion").get(null)
                    val field = SingletonHolder::class.java.getDeclaredField("instance")
                    field.isAccessible = true
                    field.set(holder, null)
                }
            }
        }
    }
}
