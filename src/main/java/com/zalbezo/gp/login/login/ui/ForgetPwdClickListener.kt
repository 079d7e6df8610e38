/*
 * A throttled click handler that dismisses the login dialog and opens the forgot-password dialog.
 * The forgot-password dialog is not kept; its callback shows the same login dialog again.
 */
package com.zalbezo.gp.login.login.ui

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.login.forgetpwd.callback.OnGetForgetPwdResultListener
import com.zalbezo.gp.login.forgetpwd.ui.ForgetPwdDialog
import com.zalbezo.gp.utils.lastClickTime

/**
 * 忘记密码：隐藏登录界面并打开忘记密码界面，返回时重新显示登录界面。time毫秒内的重复点击不响应
 */
class ForgetPwdClickListener(private val view: View, private val time: Long, private val dialog: LoginDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // The gap is measured on the constructor's view, not on v. A Checkable view skips the gap.
        // For example, with time 500, a tap 300 ms after the last accepted one is ignored, and so
        // is one exactly 500 ms after.
        if (currentTimeMillis - view.lastClickTime > time || view is Checkable) {
            view.lastClickTime = currentTimeMillis
            dialog.mDialog.dismiss()
            ForgetPwdDialog(dialog.mActivity, object : OnGetForgetPwdResultListener {
                override fun onNotifyDialogShow() {
                    dialog.mDialog.show()
                }
            })
        }
    }
}
