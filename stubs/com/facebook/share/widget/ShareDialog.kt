// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget): not the real library.
// show opens the stand-in FacebookActivity for a result, which reaches the registered callback
// through CallbackManager.onActivityResult.
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent

class ShareDialog(private val activity: Activity) {
    /**
     * A CallbackManager not made by the Factory fails here with ClassCastException, where the real
     * dialog throws FacebookException.
     */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        (callbackManager as CallbackManagerImpl).registerCallback(REQUEST_CODE) { resultCode, data ->
            when (resultCode) {
                Activity.RESULT_OK -> callback.onSuccess(Sharer.Result(data?.getStringExtra(FacebookActivity.EXTRA_POST_ID)))
                Activity.RESULT_CANCELED -> callback.onCancel()
                else -> callback.onError(FacebookException("share failed"))
            }
        }
    }

    fun show(content: ShareLinkContent) {
        val intent = Intent(activity, FacebookActivity::class.java).setAction(FacebookActivity.ACTION_SHARE)
            .putExtra("url", content.contentUrl.toString())
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        private const val REQUEST_CODE = 64207
    }
}
