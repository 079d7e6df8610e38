/*
 * Declares the login operations: guest, username and password, Google and Facebook, plus uploading
 * Facebook user data, fetching the local currency and loading a user's login track. Each call
 * takes the current Activity and reports back through its own listener, except uploadFBUserInfo,
 * which has no listener and so returns nothing to the caller.
 */
package com.zalbezo.gp.login.login.model

import android.app.Activity
import com.zalbezo.gp.login.login.callback.OnRequestLocalCurrencyListener
import com.zalbezo.gp.login.login.callback.OnRequestLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestUserLoginTrackListener
import org.json.JSONObject

interface LoginModel {
    fun getLoginForTourist(activity: Activity, onRequestLoginListener: OnRequestLoginListener)

    fun getLoginForEyou(activity: Activity, username: String, pwd: String, onRequestLoginListener: OnRequestLoginListener)

    fun getLoginForGoogle(activity: Activity, onRequestLoginListener: OnRequestLoginListener)

    fun getLoginForFB(activity: Activity, onRequestLoginListener: OnRequestLoginListener)

    fun uploadFBUserInfo(activity: Activity, user: JSONObject)

    fun getLocalCurrency(activity: Activity, onRequestLocalCurrencyListener: OnRequestLocalCurrencyListener)

    fun getUserLoginTrack(activity: Activity, userId: String, onRequestUserLoginTrackListener: OnRequestUserLoginTrackListener)
}
