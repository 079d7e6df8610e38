/*
 * Checks that onResume takes a SplashView out of the activity's content view and leaves the other
 * child, a plain View standing for the game, in place.
 */
package com.zalbezo.gp.splash

import android.view.View
import android.view.ViewGroup
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.SdkTest
import com.zalbezo.gp.splash.ui.SplashView
import org.junit.Assert.assertEquals
import org.junit.Test

class SplashTest : SdkTest() {
    @Test
    fun onResumeRemovesTheSplashAndKeepsTheGameView() {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val game = View(activity)
        content.addView(game)
        content.addView(SplashView(activity))
        EyouApi.onResume(activity)
        assertEquals(listOf(game), (0 until content.childCount).map { content.getChildAt(it) })
    }
}
