/*
 * Checks the gift dialog's three pages: like, invite and share. It covers which server fields
 * reach the explanation text and reward rows, what the action button opens or sends, and how each
 * page treats its status codes. Every step goes through request, which opens the dialog or taps a
 * view, then waits until a new request to the path is recorded and no spinner shows.
 */
package com.zalbezo.gp.fbactivity

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.RoutedSdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FBGiftTest : RoutedSdkTest() {
    /**
     * Set by the first request call with view 0; later taps reuse it.
     */
    private lateinit var dialog: Dialog

    private fun explain() = dialog.findViewById<TextView>(R.id.tv_fb_gift_explain).text.toString()

    private fun actionShown() = dialog.findViewById<View>(R.id.tv_fb_gift_action).visibility == View.VISIBLE

    /**
     * Reward rows as texts, in the order of the LinearLayout's children.
     */
    private fun rewards() = dialog.findViewById<LinearLayout>(R.id.ll_fb_gift_reward).let { ll ->
        (0 until ll.childCount).map { (ll.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * A loading dialog is recognized by a ProgressBar as the first child of its content frame,
     * which is how LoadingView builds its dialog.
     */
    private fun loading() = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ProgressBar
    }

    /** Taps [view] (0: opens the dialog as a game does) and waits until the answer to [path] is handled. */
    private fun request(path: String, view: Int, json: String? = null) {
        // A null json keeps the route from the previous call, so repeated requests get the same
        // answer.
        json?.let { routes[path] = it }
        // Counted before the action so that the wait needs a new request, not an earlier one.
        val before = sent(path).size
        if (view == 0) {
            EyouApi.startForGift(activity, "s1", "r1", "u1", "c1")
            dialog = shownDialogWith(R.id.tv_fb_gift_action)!!
        } else dialog.tap(view)
        // The spinner may not have appeared yet when the wait starts, so the sent count is checked
        // as well.
        waitFor { sent(path).size > before && !loading() }
    }

    @Test
    fun likeInviteAndSharePages() {
        request("getFBLikeList", 0, """{"status":"2","explain":"Like us","likelink":"https://fb.example/page",
            "data":[{"id":"1","title":"10 gems"},{"id":"2","title":"Sword"}]}""")
        assertEquals(listOf("Like us", "10 gems", "Sword"), listOf(explain()) + rewards())
        dialog.tap(R.id.tv_fb_gift_action)
        // The like action opens likelink as the data URI of a started Activity.
        assertEquals("https://fb.example/page", shadowOf(activity).nextStartedActivity.dataString)

        request("getFBInviteList", R.id.tv_fb_gift_invite, """{"status":"2","id":"a9","maxinvitenum":"5","invitenum":"1",
            "explain":"Invite","data":[{"num":"3","title":"Shield"}]}""")
        // The invite counts are appended as "Invited: 1/5", and each reward reads "num: title".
        assertEquals(listOf("Invite\nInvited: 1/5", "3: Shield"), listOf(explain()) + rewards())
        dialog.findViewById<EditText>(R.id.et_fb_gift_invite_id).setText("10001")
        request("getFBInviteList", R.id.tv_fb_gift_action)
        // The second invite request saves: saveinvite 1, the activity id from the answer, and the
        // typed id.
        assertEquals(listOf("1", "a9", "10001"), sent("getFBInviteList")[1].let { listOf(it["saveinvite"], it["activeid"], it["invitefbid"]) })

        request("getFBShare", R.id.tv_fb_gift_share, """{"status":"2","shareExplain":"Share it","sharelink":"https://fb.example/post","isend":"0"}""")
        assertEquals("Share it", explain())
        // The first share request asks without sendpack.
        assertEquals(null, sent("getFBShare").single()["sendpack"])
        dialog.tap(R.id.tv_fb_gift_action)
        assertEquals("https://fb.example/post", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("url"))
        // Finishing that screen and forwarding its result sends a second getFBShare, this time
        // with sendpack 1.
        finishFacebookScreen()
        waitFor { sent("getFBShare").size == 2 && !loading() }
        assertEquals("1", sent("getFBShare")[1]["sendpack"])

        dialog.tap(R.id.tv_fb_gift_close)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun statusRulesOfTheThreePages() {
        // like: "0" is an error, "1" reaches nothing
        request("getFBLikeList", 0, """{"status":"0","code":"301","msg":"like closed"}""")
        assertEquals("like closed", latestToast())
        request("getFBLikeList", R.id.tv_fb_gift_like, """{"status":"1","explain":"ignored"}""")
        // A like status of 1 leaves the explanation empty.
        assertEquals("", explain())
        // invite and share: "1" means no activity, anything else but "2" is an error
        val none = activity.getString(R.string.fb_gift_no_activity_text)
        request("getFBInviteList", R.id.tv_fb_gift_invite, """{"status":"1"}""")
        // actionShown is compared as text so that both values fit in one list.
        assertEquals(listOf(none, "false"), listOf(explain(), "${actionShown()}"))
        request("getFBInviteList", R.id.tv_fb_gift_invite, """{"status":"3","msg":"invite failed"}""")
        assertEquals("invite failed", latestToast())
        // An answer without a status counts as an error, and its msg is toasted.
        request("getFBShare", R.id.tv_fb_gift_share, """{"msg":"share failed"}""")
        assertEquals("share failed", latestToast())
        request("getFBShare", R.id.tv_fb_gift_share, """{"status":"1"}""")
        assertEquals(none, explain())
        // a reward already claimed: no share button
        request("getFBShare", R.id.tv_fb_gift_share, """{"status":"2","shareExplain":"done","isend":"1"}""")
        // An isend of 1 hides the action button.
        assertEquals(listOf("done", "false"), listOf(explain(), "${actionShown()}"))
    }
}
