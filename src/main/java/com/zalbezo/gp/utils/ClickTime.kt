package com.zalbezo.gp.utils

import android.view.View
import com.zalbezo.eyousdklib.R

/**
 * The time of a view's last accepted click (0 before any), kept in a view tag. One value, reachable
 * as v.lastClickTime, v.getLastClickTime()/v.setLastClickTime(t) and getLastClickTime(v)/setLastClickTime(v, t).
 */
var View.lastClickTime: Long
    @JvmName("readLastClickTime") get() = getTag(R.id.utils_last_click_time) as? Long ?: 0L
    @JvmName("writeLastClickTime") set(value) = setTag(R.id.utils_last_click_time, value)

fun View.getLastClickTime(): Long = lastClickTime

fun View.setLastClickTime(time: Long) {
    lastClickTime = time
}

@JvmName("getLastClickTimeOf")
fun getLastClickTime(view: View): Long = view.lastClickTime

@JvmName("setLastClickTimeOf")
fun setLastClickTime(view: View, time: Long) {
    view.lastClickTime = time
}
