/*
 * Checks the upgrade step that init runs against a canned upGrade answer. With switch "1", a
 * dialog shows uprDesc. When isUpdate is "1" the dialog hides its negative button, and its
 * positive button opens the store page of urlBuildid. The second test shows the flags reach
 * SpUtils whatever the status, while no dialog appears unless status and switch are both "1".
 */
package com.zalbezo.gp.upgrade

import android.view.View
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.RoutedSdkTest
import com.zalbezo.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UpGradeTest : RoutedSdkTest() {
    /**
     * Matches a shown message dialog only when its text is message, so a dialog left over from an
     * earlier round is not taken for the new one.
     */
    private fun upgradeDialog(message: String) = shownDialogWith(R.id.material_dialog_message_tv)
        ?.takeIf { it.findViewById<TextView>(R.id.material_dialog_message_tv).text == message }

    @Test
    fun forcedAndOptionalUpgradeDialogs() {
        routes["upGrade"] = """{"status":"1","switch":"1","isUpdate":"1","uprDesc":"Must update","urlBuildid":"com.game.next"}"""
        EyouApi.init(activity)
        waitFor { upgradeDialog("Must update") != null }
        val forced = upgradeDialog("Must update")!!
        assertEquals(View.GONE, forced.findViewById<View>(R.id.material_dialog_negative_tv).visibility)
        forced.tap(R.id.material_dialog_positive_tv)
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("details?id=com.game.next"))
        assertEquals("1", SpUtils.getSpValue(activity, "isUpgrade", ""))

        routes["upGrade"] = """{"status":"1","switch":"1","isUpdate":"0","uprDesc":"Something new","urlBuildid":"com.game.next"}"""
        EyouApi.init(activity)
        waitFor { upgradeDialog("Something new") != null }
        val optional = upgradeDialog("Something new")!!
        optional.tap(R.id.material_dialog_negative_tv)
        assertFalse(optional.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun flagsAreStoredWhateverTheStatusButOnlySwitchOneAsks() {
        // The first answer has switch "0" and the second has status "0". Either one alone keeps
        // the dialog away, yet both answers still store isCountDown.
        for ((json, countDown) in listOf("""{"status":"1","switch":"0","isCountDown":"1","isUpdate":"1"}""" to "1",
                """{"status":"0","code":"500","switch":"1","isCountDown":"0","isUpdate":"1"}""" to "0")) {
            routes["upGrade"] = json
            EyouApi.init(activity)
            // The wait ends once isCountDown holds this round's value, "1" and then "0", so each
            // round checks its own answer rather than the one before.
            waitFor { SpUtils.getSpValue(activity, "isCountDown", "") == countDown }
            idle()
            assertNull(shownDialogWith(R.id.material_dialog_message_tv))
        }
    }
}
