package com.zalbezo.gp.fbactivity

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.service.OtherJobsBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FBGiftTest : OtherJobsBase() {
    private lateinit var dialog: Dialog

    private fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()

    private fun rewards() = dialog.findViewById<LinearLayout>(R.id.ll_fb_gift_reward).let { ll ->
        (0 until ll.childCount).map { (ll.getChildAt(it) as TextView).text.toString() }
    }

    private fun open() {
        EyouApi.startForGift(activity, "s1", "r1", "u1", "c1")
        dialog = shownDialogWith(R.id.tv_fb_gift_action)!!
    }

    /** Opens a page and waits until its answer shows (the explain text changes). */
    private fun page(tab: Int, path: String, json: String) {
        routes[path] = json
        val before = sent(path).size
        if (tab == 0) open() else dialog.tap(tab)
        assertTrue(idleUntil { sent(path).size > before })
        idleUntil(300) { false }
    }

    @Test
    fun likeInviteAndSharePages() {
        page(0, "getFBLikeList", """{"status":"2","explain":"Like us","likelink":"https://fb.example/page",
            "data":[{"id":"1","title":"10 gems"},{"id":"2","title":"Sword"}]}""")
        assertEquals("Like us", text(R.id.tv_fb_gift_explain))
        assertEquals(listOf("10 gems", "Sword"), rewards())
        dialog.tap(R.id.tv_fb_gift_action)
        assertEquals("https://fb.example/page", shadowOf(activity).nextStartedActivity.dataString)

        page(R.id.tv_fb_gift_invite, "getFBInviteList", """{"status":"2","id":"a9","maxinvitenum":"5","invitenum":"1",
            "explain":"Invite","data":[{"num":"3","title":"Shield"}]}""")
        assertEquals(listOf("3: Shield"), rewards())
        assertTrue(text(R.id.tv_fb_gift_explain).contains("1/5"))
        dialog.findViewById<EditText>(R.id.et_fb_gift_invite_id).setText("10001")
        dialog.tap(R.id.tv_fb_gift_action)
        assertTrue(idleUntil { sent("getFBInviteList").size == 2 })
        assertEquals(listOf("1", "a9", "10001"), sent("getFBInviteList")[1].let { listOf(it["saveinvite"], it["activeid"], it["invitefbid"]) })

        page(R.id.tv_fb_gift_share, "getFBShare", """{"status":"2","shareExplain":"Share it","sharelink":"https://fb.example/post","isend":"0"}""")
        assertEquals("Share it", text(R.id.tv_fb_gift_explain))
        assertEquals(null, sent("getFBShare").single()["sendpack"])
        dialog.tap(R.id.tv_fb_gift_action)
        assertEquals("https://fb.example/post", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("url"))
        finishFacebookScreen()
        assertTrue(idleUntil { sent("getFBShare").size == 2 })
        assertEquals("1", sent("getFBShare")[1]["sendpack"])

        dialog.tap(R.id.tv_fb_gift_close)
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun statusRulesOfTheThreePages() {
        // like: "0" is an error, "1" reaches nothing
        page(0, "getFBLikeList", """{"status":"0","code":"301","msg":"like closed"}""")
        assertEquals("like closed", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        page(R.id.tv_fb_gift_like, "getFBLikeList", """{"status":"1","explain":"ignored"}""")
        assertEquals("", text(R.id.tv_fb_gift_explain))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // invite and share: "1" means no activity, anything else but "2" is an error
        val none = activity.getString(R.string.fb_gift_no_activity_text)
        page(R.id.tv_fb_gift_invite, "getFBInviteList", """{"status":"1"}""")
        assertEquals(none, text(R.id.tv_fb_gift_explain))
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_fb_gift_action).visibility)
        page(R.id.tv_fb_gift_invite, "getFBInviteList", """{"status":"3","msg":"invite failed"}""")
        assertEquals("invite failed", ShadowToast.getTextOfLatestToast())
        page(R.id.tv_fb_gift_share, "getFBShare", """{"msg":"share failed"}""")
        assertEquals("share failed", ShadowToast.getTextOfLatestToast())
        page(R.id.tv_fb_gift_share, "getFBShare", """{"status":"1"}""")
        assertEquals(none, text(R.id.tv_fb_gift_explain))
        // a reward already claimed: no share button
        page(R.id.tv_fb_gift_share, "getFBShare", """{"status":"2","shareExplain":"done","isend":"1"}""")
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_fb_gift_action).visibility)
    }
}
