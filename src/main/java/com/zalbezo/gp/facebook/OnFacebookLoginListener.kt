/*
 * Outcome of facebookLogin; onError gets the exception message as text.
 */
package com.zalbezo.gp.facebook

import com.facebook.login.LoginResult

/**
 * Facebook登录回调
 */
interface OnFacebookLoginListener {
    fun onSuccess(result: LoginResult)

    fun onError(error: String)

    fun onCancel()
}
