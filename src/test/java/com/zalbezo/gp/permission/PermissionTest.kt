/*
 * Checks the SDK's permission flow under Robolectric. Permissions already granted answer the
 * listener at once and start nothing. Otherwise the SDK starts PermissionActivity, and
 * answerSystem replies to that screen's system request. Each callback appends "ok" or "fail" to
 * results, so a test compares the whole sequence of answers in order.
 */
package com.zalbezo.gp.permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.RoutedSdkTest
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.permission.ui.StartPermissionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PermissionTest : RoutedSdkTest() {
    private val results = mutableListOf<String>()
    private val listener = object : OnPermissionListener {
        override fun onSuccess() { results += "ok" }

        override fun onFail() { results += "fail" }
    }

    /** Runs the SDK's permission screen and answers the system's question with [answers]. */
    private fun answerSystem(vararg answers: Int): List<String> {
        // Builds the screen from the intent the SDK started last, so it must follow a call that
        // started PermissionActivity. Reading nextStartedActivity also takes that intent off
        // Robolectric's queue.
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val asked = shadowOf(screen).lastRequestedPermission
        // The answers are paired with the requested permissions by position, so their count and
        // order must match what the SDK asked.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers)
        assertTrue(screen.isFinishing)
        return asked.requestedPermissions.toList()
    }

    @Test
    fun grantedAtOnceOtherwiseTheSystemIsAskedByTheSdk() {
        shadowOf(activity.application).grantPermissions(CAMERA)
        EyouApi.requestPermission(activity, arrayOf(CAMERA), listener)
        assertEquals(listOf("ok"), results)
        assertNull(shadowOf(activity).nextStartedActivity)

        EyouApi.requestPermission(activity, arrayOf(CAMERA, RECORD_AUDIO), listener)
        // Only CAMERA is granted, yet this request ends in "fail". The "ok" before it comes from
        // the first request, so one denial is enough to fail the whole request.
        assertEquals(listOf(CAMERA, RECORD_AUDIO), answerSystem(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(listOf("ok", "fail"), results)
    }

    @Test
    fun startDialogStaysUntilThePermissionsAreGranted() {
        StartPermissionDialog(activity, listener, arrayOf(RECORD_AUDIO))
        val dialog = shownDialogWith(R.id.next_rl)!!
        dialog.tap(R.id.next_rl)
        answerSystem(PERMISSION_DENIED)
        assertEquals(listOf("fail"), results)
        assertTrue(dialog.isShowing)

        Thread.sleep(900) // the next button takes one click per 800 ms
        dialog.tap(R.id.next_rl)
        answerSystem(PERMISSION_GRANTED)
        assertEquals(listOf("fail", "ok"), results)
        assertFalse(dialog.isShowing)
    }
}
