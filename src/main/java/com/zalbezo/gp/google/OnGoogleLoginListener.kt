/*
 * Answer to getGoogleLoginInfo: account id and email, an error text, or a cancel.
 */
package com.zalbezo.gp.google

/**
 * Google登录回调
 */
interface OnGoogleLoginListener {
    fun onSuccess(accId: String, email: String)

    fun onError(error: String)

    fun onCancel()
}
