/*
 * Receives the Graph me response, only when it is non-null.
 */
package com.zalbezo.gp.facebook

import org.json.JSONObject

/**
 * Facebook用户信息回调
 */
interface OnFacebookUserInfoListener {
    fun onSuccess(user: JSONObject)
}
