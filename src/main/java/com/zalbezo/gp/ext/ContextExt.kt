/*
 * Short toasts from text or a string resource, as extensions and as plain functions.
 */
package com.zalbezo.gp.ext

import android.content.Context
import android.widget.Toast

fun Context.toastShort(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.toastShort(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

/**
 * Without JvmName this would share the JVM signature of the extension above.
 */
@JvmName("toastShortText")
fun toastShort(context: Context, text: String) = context.toastShort(text)

@JvmName("toastShortRes")
fun toastShort(context: Context, resId: Int) = context.toastShort(resId)
