package com.zalbezo.gp.login.forgetpwd.callback

/**
 * 忘记密码界面交给登录界面的事件
 */
interface OnGetForgetPwdResultListener {
    //重新显示登录界面
    fun onNotifyDialogShow()
}
