/*
 * Reads the screen state from the context's resources: whether the orientation is landscape, and
 * the display width in pixels.
 */
package com.zalbezo.gp.utils

import android.content.Context
import android.content.res.Configuration

object ScreenUtils {
    // 是否横屏
    fun isScreenChange(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
