package com.zalbezo.gp.floats.ui

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * 浮标主按钮: closes the popup. Clicks within [time] ms of the last accepted one are ignored.
 */
class FloatMainClickListener(
    private val view: View,
    private val time: Long,
    private val layout: FloatLayout
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - getLastClickTime(view) > time || view is Checkable) {
            setLastClickTime(view, currentTime)
            layout.dismissPopupWindow()
        }
    }
}
