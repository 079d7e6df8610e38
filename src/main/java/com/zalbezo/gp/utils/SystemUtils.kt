package com.zalbezo.gp.utils

import android.content.Context
import android.content.pm.PackageManager

object SystemUtils {
    /**
     * 读取 application 的 meta-data 字符串 (e.g. "eyoupay"); null when absent.
     */
    fun getDataInfo(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key)
}
