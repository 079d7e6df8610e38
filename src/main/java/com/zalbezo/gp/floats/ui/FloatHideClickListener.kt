package com.zalbezo.gp.floats.ui

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * 隐藏悬浮球: closes the popup and removes the ball. "isFloatRemove" = "1" keeps LoginDialog from
 * building it again until the next init.
 */
class FloatHideClickListener(
    private val view: View,
    private val time: Long,
    private val layout: FloatLayout
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - getLastClickTime(view) > time || view is Checkable) {
            setLastClickTime(view, currentTime)
            layout.dismissPopupWindow()
            layout.removeView()
            SpUtils.putSpValue(layout.context, "isFloatRemove", "1")
        }
    }
}
