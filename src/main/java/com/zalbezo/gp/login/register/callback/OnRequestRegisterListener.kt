/*
 * Register request callbacks: show and hide loading, then a user id or an error text.
 */
package com.zalbezo.gp.login.register.callback

/**
 * 注册请求回调
 */
interface OnRequestRegisterListener {
    fun showLoading()

    fun dismissLoading()

    fun onRegisterSuccess(userId: String)

    fun onRegisterError(error: String)
}
