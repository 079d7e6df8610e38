/*
 * Each Facebook share outcome is first logged through LogUtil and then shown as a short toast on
 * the activity given at construction. The callback keeps no state of its own beyond that activity,
 * so one instance can serve any number of shares.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.utils.LogUtil

/**
 * The Facebook share result of the float ball's share entry, told to the user by a toast.
 */
class ShareCallback(private val activity: Activity) : FacebookCallback<Sharer.Result> {
    override fun onSuccess(result: Sharer.Result) {
        LogUtil.d("share onSuccess:${result.postId}")
        activity.toastShort(R.string.float_share_success_text)
    }

    override fun onCancel() {
        LogUtil.d("share onCancel")
        activity.toastShort(R.string.float_share_cancel_text)
    }

    /**
     * Only the exception message is logged; the user sees the same general failure text whatever
     * the error was.
     */
    override fun onError(error: FacebookException) {
        LogUtil.d("share onError:${error.message}")
        activity.toastShort(R.string.float_share_fail_text)
    }
}
