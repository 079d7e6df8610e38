/*
 * Contract for fetching a user's pay-back list, where the outcome reaches the listener instead of
 * being returned.
 */
package com.zalbezo.gp.payback.model

import android.app.Activity

import com.zalbezo.gp.payback.callback.OnRequestPayBackListListener

interface PayBackModel {

    fun getPayBackList(
        activity: Activity,
        sdkUid: String,
        onRequestPayBackListListener: OnRequestPayBackListListener
    )
}
