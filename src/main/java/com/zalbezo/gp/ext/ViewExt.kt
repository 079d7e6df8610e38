package com.zalbezo.gp.ext

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.lastClickTime

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * 防重复点击: a click within [time] ms of the last accepted one is ignored, unless the view is
 * Checkable.
 */
fun View.singleClick(time: Long = 800, block: (View) -> Unit) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTime
            block(this)
        }
    }
}
