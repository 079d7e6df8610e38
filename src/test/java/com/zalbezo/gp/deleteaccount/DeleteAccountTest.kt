/*
 * Drives the account-deletion flow through a warning dialog, an agreement dialog with a checkbox,
 * and one-button message dialogs. It checks that nothing is sent until the agreement is ticked and
 * a user id is present. It also checks that the payload decrypts to JSON carrying the user id, and
 * that a refused answer keeps the agreement open with the server's message shown.
 */
package com.zalbezo.gp.deleteaccount

import android.widget.CheckBox
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.RoutedSdkTest
import com.zalbezo.gp.utils.AESEncode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DeleteAccountTest : RoutedSdkTest() {
    /**
     * Text of the message in the latest showing CommonDialog.
     */
    private fun message() = shownDialogWith(R.id.common_dialog_message_tv)!!.findViewById<TextView>(R.id.common_dialog_message_tv).text.toString()

    /**
     * Taps the message dialog's button, which closes it.
     */
    private fun closeMessage() = shownDialogWith(R.id.common_dialog_positive_tv)!!.tap(R.id.common_dialog_positive_tv)

    /** deleteAccount as a game calls it, continued past the warning; gives the agreement dialog. */
    private fun agreement(sdkUid: String) = run {
        EyouApi.deleteAccount(activity, sdkUid)
        // The warning dialog is found by its continue button.
        val tips = shownDialogWith(R.id.tv_continue)!!
        tips.tap(R.id.tv_continue)
        assertFalse(tips.isShowing)
        shownDialogWith(R.id.cb_agreement_select)!!
    }

    @Test
    fun fromTheWarningThroughTheAgreementToDone() {
        routes["deleteAccount"] = """{"status":"1","code":"100"}"""
        val dialog = agreement("u1")
        dialog.tap(R.id.tv_confirm)
        assertEquals(activity.getString(R.string.select_delete_account_agreement_text), message())
        closeMessage()
        // Confirming without the tick only showed a message; no request reached the server.
        assertEquals(0, server.requestCount)

        dialog.findViewById<CheckBox>(R.id.cb_agreement_select).isChecked = true
        dialog.tap(R.id.tv_confirm)
        waitFor { !dialog.isShowing }
        assertEquals(activity.getString(R.string.delete_account_complete_text), message())
        // The form field payload is encrypted JSON; decrypting it with AESEncode gives user_id.
        assertEquals("u1", JSONObject(AESEncode().decrypt(sent("deleteAccount").single()["payload"]!!)).getString("user_id"))
    }

    @Test
    fun cancelEmptyUidAndServerRefusal() {
        EyouApi.deleteAccount(activity, "u1")
        val tips = shownDialogWith(R.id.tv_continue)!!
        tips.tap(R.id.tv_cancel)
        assertFalse(tips.isShowing)
        // Cancel ends the flow without opening the agreement.
        assertEquals(null, shownDialogWith(R.id.cb_agreement_select))

        val noUser = agreement("")
        noUser.findViewById<CheckBox>(R.id.cb_agreement_select).isChecked = true
        noUser.tap(R.id.tv_confirm)
        assertEquals(activity.getString(R.string.userid_null_text), message())
        // An empty uid is refused before any request is sent.
        assertEquals(0, server.requestCount)
        closeMessage()

        // success needs status "1" and code "100" together
        routes["deleteAccount"] = """{"status":"1","code":"101","message":"try later"}"""
        val dialog = agreement("u1")
        dialog.findViewById<CheckBox>(R.id.cb_agreement_select).isChecked = true
        dialog.tap(R.id.tv_confirm)
        // On refusal the agreement dialog doesn't close, so the wait is for the message instead.
        waitFor { shownDialogWith(R.id.common_dialog_message_tv) != null }
        assertEquals("try later", message())
        assertTrue(dialog.isShowing)
    }
}
