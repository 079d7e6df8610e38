/*
 * Login outcome: the user id on success, an error string otherwise.
 */
package com.zalbezo.gp.listener

/**
 * login 的结果回调
 */
interface OnLoginListener {
    fun onLoginSuccessful(userId: String)

    fun onLoginFailed(error: String)
}
