/*
 * A FrameLayout used as a marker. dismiss finds every instance among the content view's direct
 * children and removes it.
 */
package com.zalbezo.gp.splash.ui

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * SDK 的闪屏视图，加在界面的 content 上
 */
class SplashView(context: Context) : FrameLayout(context) {
    companion object {
        /**
         * 界面上仍显示的闪屏视图全部移除
         */
        fun dismiss(activity: Activity) {
            // If the content container is missing, the call returns without doing anything.
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            // Walks from the last index down so removals do not shift the indices still to visit.
            // For example, children [Splash, Game, Splash] lose index 2, then index 0.
            for (i in content.childCount - 1 downTo 0) {
                val child = content.getChildAt(i)
                if (child is SplashView) {
                    content.removeView(child)
                }
            }
        }
    }
}
