/*
 * Declares the account and phone operations that the floating-window screens call on the model
 * layer. Every method returns nothing, so a caller learns the outcome only through the listener it
 * passes in. Each method also takes the current Activity. In the bind-phone dialog the calls run
 * in a fixed order: a phone-code request comes first, and its token is then passed back into the
 * bind call.
 */
package com.zalbezo.gp.floats.model

import android.app.Activity
import com.zalbezo.gp.floats.callback.OnRequestBindPhoneListener
import com.zalbezo.gp.floats.callback.OnRequestCheckBindPhoneListener
import com.zalbezo.gp.floats.callback.OnRequestEyouAccountBindListener
import com.zalbezo.gp.floats.callback.OnRequestFBLinkListener
import com.zalbezo.gp.floats.callback.OnRequestGetPhoneCodeListener
import com.zalbezo.gp.floats.callback.OnRequestTouristBindListener
import com.zalbezo.gp.floats.callback.OnRequestUpdatePwdListener

interface FloatModel {
    fun eyouAccountBind(
        activity: Activity, sdkUid: String, username: String, password: String,
        onRequestEyouAccountBindListener: OnRequestEyouAccountBindListener
    )

    fun touristBind(
        activity: Activity, sdkUid: String, username: String, password: String, tour_username: String,
        tour_password: String, onRequestTouristBindListener: OnRequestTouristBindListener
    )

    fun getFloatFBLink(activity: Activity, onRequestFBLinkListener: OnRequestFBLinkListener)
    fun getPhoneCode(
        activity: Activity, sdkUid: String, phone: String, areaCode: String,
        onRequestGetPhoneCodeListener: OnRequestGetPhoneCodeListener
    )

    /**
     * The token argument is the one a successful getPhoneCode handed to its listener, and code is
     * what the user typed. The dialog stores that token under the "phone_code_token" preference
     * and reads it back before calling here.
     */
    fun bindPhone(
        activity: Activity, serverId: String, roleId: String, sdkUid: String, phone: String, areaCode: String,
        token: String, code: String, onRequestBindPhoneListener: OnRequestBindPhoneListener
    )

    fun updatePwd(
        activity: Activity, areaCode: String, sdkUid: String, phone: String, oldPwd: String, newPwd: String,
        token: String, code: String, onRequestUpdatePwdListener: OnRequestUpdatePwdListener
    )

    fun checkBindPhone(
        activity: Activity, serverId: String, roleId: String, sdkUid: String, type: String,
        onRequestCheckBindPhoneListener: OnRequestCheckBindPhoneListener
    )
}
