/*
 * Checks that switching the language from "es-MX" first asks for confirmation, and that agreeing
 * stores "def" and starts killSelfService. The service gets the package name and a "Delayed" value
 * of "1000" as extras. The test then runs that service itself. After 1000 ms of main looper time,
 * the process must be reported killed and the game's launcher activity started again.
 */
package com.zalbezo.gp.lang

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.Process
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.RoutedSdkTest
import com.zalbezo.gp.lang.service.killSelfService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

class SwitchLangTest : RoutedSdkTest() {
    @Test
    fun switchLangStoresDefAndRestartsTheGame() {
        assertEquals("es-MX", EyouApi.getLang(activity))
        EyouApi.switchLang(activity)
        val dialog = shownDialogWith(R.id.common_dialog_positive_tv)!!
        assertEquals(activity.getString(R.string.lang_switch_en), dialog.findViewById<TextView>(R.id.common_dialog_message_tv).text)
        dialog.tap(R.id.common_dialog_positive_tv)
        assertEquals("def", EyouApi.getLang(activity))

        // The service start is recorded on the application's shadow, not the activity's.
        val started = shadowOf(activity.application).nextStartedService
        assertEquals(killSelfService::class.java.name, started.component!!.className)
        assertEquals(listOf(activity.packageName, "1000"), listOf(started.getStringExtra("PackageName"), started.getStringExtra("Delayed")))

        // the game's launch screen, which the service opens again after the delay
        val launcher = ComponentName(activity.packageName, "com.game.MainActivity")
        // Registering the activity with a MAIN / LAUNCHER filter makes it resolvable as this
        // package's launch entry.
        shadowOf(activity.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(activity.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // Kills recorded by earlier tests are cleared so that wasKilled reflects only this service
        // run.
        ShadowProcess.clearKilledProcesses()
        // Start flags 0 and start id 1.
        Robolectric.buildService(killSelfService::class.java, started).create().startCommand(0, 1)
        // Idles for the same 1000 ms as the Delayed extra, so the service's delayed work has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals(launcher, shadowOf(activity.application).nextStartedActivity.component)
    }
}
