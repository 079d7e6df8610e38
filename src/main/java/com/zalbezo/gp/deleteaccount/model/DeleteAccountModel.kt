/*
 * Contract for sending an account-deletion request for a user id and reporting progress and
 * outcome through a listener.
 */
package com.zalbezo.gp.deleteaccount.model

import android.app.Activity
import com.zalbezo.gp.deleteaccount.callback.OnRequestDeleteAccountListener

interface DeleteAccountModel {
    fun getDeleteAccount(activity: Activity, userId:String, onRequestDeleteAccountListener: OnRequestDeleteAccountListener)
}
