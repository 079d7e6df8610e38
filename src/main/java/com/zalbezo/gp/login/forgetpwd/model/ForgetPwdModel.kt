package com.zalbezo.gp.login.forgetpwd.model

import android.app.Activity

import com.zalbezo.gp.login.forgetpwd.callback.OnRequestForgetPwdListener

/**
 * 忘记密码Model
 */
interface ForgetPwdModel {
    /**
     * 获取忘记密码Data
     */
    fun getForgetPwd(activity: Activity, username: String, email: String, onRequestForgetPwdListener: OnRequestForgetPwdListener)
}
