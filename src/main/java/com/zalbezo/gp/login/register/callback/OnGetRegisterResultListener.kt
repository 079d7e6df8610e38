/*
 * Events the register dialog sends to the login dialog: success with the new user id, or
 * navigation requests.
 */
package com.zalbezo.gp.login.register.callback

/**
 * 注册界面交给登录界面的事件
 */
interface OnGetRegisterResultListener {
    fun onRegisterSuccess(userId: String)

    //重新显示登录界面
    fun onNotifyDialogShow()

    //快捷注册
    fun onQuickRegister()

    //用户协议
    fun onGetServiceAgreement()

    //隐私协议
    fun onGetPrivacyAgreement()
}
