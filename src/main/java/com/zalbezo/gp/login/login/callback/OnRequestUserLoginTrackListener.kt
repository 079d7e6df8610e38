/*
 * Callbacks that report whether the user login tracking request succeeded or failed.
 */
package com.zalbezo.gp.login.login.callback

/**
 * 用户登录埋点请求回调
 */
interface OnRequestUserLoginTrackListener {
    fun onRequestUserLoginTrackSuccess()

    fun onRequestUserLoginTrackError(error: String)
}
