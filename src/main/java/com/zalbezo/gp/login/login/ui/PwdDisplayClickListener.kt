/*
 * A throttled click handler that has LoginDialog.displayPwd switch the password field and its
 * icon, using the show and hide drawables.
 */
package com.zalbezo.gp.login.login.ui

import android.view.View
import android.widget.Checkable
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.lastClickTime

/**
 * 显示/隐藏密码。time毫秒内的重复点击不响应
 */
class PwdDisplayClickListener(private val view: View, private val time: Long, private val dialog: LoginDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Same gate as the other login listeners: strictly more than time ms since the last
        // accepted click on view, or any Checkable view.
        if (currentTimeMillis - view.lastClickTime > time || view is Checkable) {
            view.lastClickTime = currentTimeMillis
            dialog.displayPwd(dialog.mPwdEt, dialog.mPwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }
    }
}
