/*
 * Forgot-password request callbacks: loading hooks, then success or an error string.
 */
package com.zalbezo.gp.login.forgetpwd.callback

/**
 * 忘记密码请求回调
 */
interface OnRequestForgetPwdListener {
    fun showLoading()

    fun dismissLoading()

    fun onForgetPwdSuccess()

    fun onForgetPwdError(error: String)
}
