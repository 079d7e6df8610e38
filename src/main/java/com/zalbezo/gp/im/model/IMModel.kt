/*
 * Declares the chat flow's two network calls, fetching a customer token and registering an
 * account, each reporting back through its listener instead of returning a value.
 */
package com.zalbezo.gp.im.model

import android.app.Activity
import com.zalbezo.gp.im.callback.OnRequestCustomerTokenListener
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener

interface IMModel {
    fun getCustomerToken(activity: Activity, serverId: String, roleId: String, sdkUid: String, onRequestCustomerTokenListener: OnRequestCustomerTokenListener)

    fun getRegisterForEyou(activity: Activity, username: String, pwd: String, email: String, onRequestRegisterListener: OnRequestRegisterListener)
}
