/*
 * A throttled click handler that dismisses the login dialog and builds the register dialog with a
 * RegisterResultListener that wraps the same LoginDialog.
 */
package com.zalbezo.gp.login.login.ui

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.login.register.ui.RegisterDialog
import com.zalbezo.gp.utils.lastClickTime

/**
 * 注册：隐藏登录界面并打开注册界面，结果交给RegisterResultListener。time毫秒内的重复点击不响应
 */
class RegisterClickListener(private val view: View, private val time: Long, private val dialog: LoginDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.lastClickTime > time || view is Checkable) {
            view.lastClickTime = currentTimeMillis
            // The dialog is only dismissed, not released, so the LoginDialog passed to
            // RegisterResultListener still holds it.
            dialog.mDialog.dismiss()
            RegisterDialog(dialog.mActivity, RegisterResultListener(dialog))
        }
    }
}
