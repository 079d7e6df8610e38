/*
 * Builds a language-country tag from the resources' locale; an empty country leaves a trailing
 * dash, as in "en-".
 */
package com.zalbezo.gp.lang

import android.content.Context

object LanContextWrapper {
    /**
     * 当前界面语言，如 "es-MX"、"en-US"
     */
    fun getCountry(context: Context): String {
        @Suppress("DEPRECATION")
        val locale = context.resources.configuration.locale
        return locale.language + "-" + locale.country
    }
}
