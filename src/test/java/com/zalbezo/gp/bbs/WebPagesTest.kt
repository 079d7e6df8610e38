/*
 * Checks that the cashback, forum and offline-activity calls open the web dialog at the expected
 * host, with the given ids as query parameters. It also checks that the flag-gated forum call
 * shows a toast instead of a page.
 */
package com.zalbezo.gp.bbs

import android.net.Uri
import android.webkit.WebView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.RoutedSdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebPagesTest : RoutedSdkTest() {
    /** The page the shown web dialog loaded, then the dialog closed by its close button. */
    private fun loadedPage(): Uri {
        // The close button's dialog is the web dialog; its WebView holds the last loaded URL.
        val dialog = shownDialogWith(R.id.tv_web_close)!!
        val url = shadowOf(dialog.findViewById<WebView>(R.id.web)).lastLoadedUrl
        dialog.tap(R.id.tv_web_close)
        assertFalse(dialog.isShowing)
        return Uri.parse(url)
    }

    /**
     * Host first, then each named query parameter decoded, with null for any that is missing.
     */
    private fun Uri.ids(vararg names: String) = listOf(host) + names.map { getQueryParameter(it) }

    @Test
    fun cashbackForumAndOfflinePagesLoadTheirUrls() {
        EyouApi.cashback(activity, "s1", "North & 1", "r1", "Hero", "u1", "30")
        // "North & 1" checks that an ampersand inside a value comes back whole after URL encoding.
        assertEquals(listOf("rebate.example", "GAME_ID_PLACEHOLDER", "s1", "North & 1", "r1", "Hero", "u1", "30"),
            loadedPage().ids("gameid", "serverid", "servername", "roleid", "rolename", "uid", "level"))

        // openBbs opens the forum only when the server flag "isShowBBS" is "1"; openBbsV2 always
        EyouApi.openBbs(activity, "s1", "r1", "u1")
        // With no route set the server answers {}, so the flag is absent and no dialog opens.
        assertNull(shownDialogWith(R.id.tv_web_close))
        assertEquals(activity.getString(R.string.no_bbs_text), latestToast())
        EyouApi.openBbsV2(activity, "s1", "r1", "u1")
        assertEquals(listOf("forum.example", "GAME_ID_PLACEHOLDER"), loadedPage().ids("gameid"))

        EyouApi.showOfflineActivity(activity, "s1", "r1", "u1")
        assertEquals(listOf("event.example", "s1", "r1", "u1"), loadedPage().ids("serverid", "roleid", "uid"))
    }
}
