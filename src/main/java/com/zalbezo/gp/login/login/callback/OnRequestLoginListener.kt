/*
 * Login request callbacks: loading hooks, then the login type and user id, or an error.
 */
package com.zalbezo.gp.login.login.callback

/**
 * 登录请求回调
 */
interface OnRequestLoginListener {
    fun showLoading()

    fun dismissLoading()

    fun onLoginSuccess(loginType: String, userId: String)

    fun onLoginError(error: String)
}
