/*
 * Runs a minimal host Activity that calls EyouApi from onCreate, onResume, onActivityResult and
 * onDestroy, and drives it under Robolectric against the server named by the eyou.api.url
 * property. The test waits for the login dialog and prints its visible text views. It then opens
 * registration, fills in a name made unique by the clock, a password and the privacy tick, taps
 * register, and waits for the register dialog to close. Last, it pauses, stops and destroys the
 * Activity. Nothing is asserted beyond the waits, which throw AssertionError after 20 seconds.
 */
package com.zalbezo.gp.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.listener.OnLoginListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The example host: a game's Activity doing the game's part and no more.
 */
class ExampleHostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init runs before login; the login listener only prints the outcome.
        EyouApi.init(this)
        EyouApi.login(this, object : OnLoginListener {
            override fun onLoginSuccessful(userId: String) = println("host: login successful, userId=$userId")

            override fun onLoginFailed(error: String) = println("host: login failed: $error")
        })
    }

    override fun onResume() {
        super.onResume()
        EyouApi.onResume(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of screens the SDK starts for a result reach it only through this forwarding.
        EyouApi.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // EyouApi.onDestroy runs before super.onDestroy.
        EyouApi.onDestroy(this)
        super.onDestroy()
    }
}

/**
 * Runs the example host under Robolectric against the server that -Deyou.api.url names (see the
 * README), prints what the screen shows, then registers a new account through the login dialog as a
 * player would.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        println("host: server ${System.getProperty("eyou.api.url")}")
        val controller = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        // The login dialog is matched by its tv_login view alone; unlike the register lookup,
        // isShowing isn't checked.
        val login = waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.tv_login) != null } }
        println("screen: login dialog")
        show(login.window!!.decorView)

        login.findViewById<View>(R.id.tv_reg).performClick()
        val register = waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tv_register) != null } }
        println("screen: register dialog")
        show(register.window!!.decorView)
        // The suffix is the clock modulo 100000, so a reading ending in 12345 gives player12345
        // and reruns rarely collide.
        val name = "player" + System.currentTimeMillis() % 100000
        println("player: registers $name")
        register.findViewById<EditText>(R.id.et_username).setText(name)
        register.findViewById<EditText>(R.id.et_pwd).setText("secret123")
        register.findViewById<CheckBox>(R.id.cb_privacy_select).isChecked = true
        register.findViewById<View>(R.id.tv_register).performClick()
        // waitFor needs a non-null value, so "still showing" maps to null.
        waitFor { if (register.isShowing) null else true }
        controller.pause().stop().destroy()
    }

    /**
     * Idles the main looper, then polls find every 50 ms until it gives a non-null value and
     * returns that value; after the deadline it throws.
     */
    private fun <T> waitFor(seconds: Int = 20, find: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            find()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("the screen did not show what was expected; is the stand-in server running?")
    }

    /**
     * Prints visible TextViews and their subclasses depth-first, indented two spaces per level; a
     * hidden view and its whole subtree are skipped.
     */
    private fun show(view: View, depth: Int = 1) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // Views without an id print as "-".
            val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "-"
            val hint = if (view is EditText) " hint='${view.hint ?: ""}'" else ""
            val checked = if (view is CheckBox) " checked=${view.isChecked}" else ""
            println("  ".repeat(depth) + "${view.javaClass.simpleName} $id text='${view.text}'$hint$checked")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), depth + 1)
    }
}
