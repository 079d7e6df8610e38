/*
 * Writes debug messages to Logcat, all under one fixed tag.
 */
package com.zalbezo.gp.utils

import android.util.Log

/**
 * 日志工具
 */
object LogUtil {
    private const val TAG = "EyouSDK"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
