/*
 * Contract for registering an account from username, password and email, with the outcome reported
 * through a listener.
 */
package com.zalbezo.gp.login.register.model

import android.app.Activity
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener

interface RegisterModel {
    fun getRegisterForEyou(activity: Activity, username: String, pwd: String, email: String, onRequestRegisterListener: OnRequestRegisterListener)

}
