/*
 * Fetches the free-purchase status for one payment and shows a dialog matching the outcome.
 * getFreePurchaseInfo stores the PayParam, then passes this object to the model as its listener.
 * The model answers through one of four callbacks: onPurchase, onPurchased, onExpired or onError.
 * The first two read the stored PayParam, so getFreePurchaseInfo must be called first.
 */
package com.zalbezo.gp.freepurchase

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseInfoListener
import com.zalbezo.gp.freepurchase.model.FreePurchaseModel
import com.zalbezo.gp.freepurchase.model.FreePurchaseModelImpl
import com.zalbezo.gp.freepurchase.ui.FreePurchaseActionDialog
import com.zalbezo.gp.freepurchase.ui.FreePurchaseInfoDialog
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.widget.CommonDialog

class EyouFreePurchase(val activity: Activity) : OnRequestFreePurchaseInfoListener {

    var mFreePurchaseModel: FreePurchaseModel = FreePurchaseModelImpl()
    /**
     * Set only in getFreePurchaseInfo; if onPurchase or onPurchased runs before that, reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mPayParam: PayParam

    /**
     * Instances come through SingletonHolder, whose factory builds one from the given Activity.
     */
    companion object : SingletonHolder<EyouFreePurchase, Activity>({ EyouFreePurchase(it) })

    /**
     * Begin Request free purchase info
     */
    fun getFreePurchaseInfo(payParam: PayParam) {
        mPayParam = payParam
        mFreePurchaseModel.getFreePurchaseInfo(
            activity, mPayParam.serverId, mPayParam.roleid,
            mPayParam.sdkuid, mPayParam.googleSku, this
        )
    }

    /**
     * Opens the info dialog with the banner and stored payment; status is not used.
     */
    override fun onPurchase(status: String, bannerUrl: String) {
        FreePurchaseInfoDialog(activity, bannerUrl, mPayParam)
    }

    /**
     * Opens the action dialog instead, again ignoring status.
     */
    override fun onPurchased(status: String, bannerUrl: String) {
        FreePurchaseActionDialog(activity, bannerUrl, mPayParam)
    }

    override fun onExpired() {
        CommonDialog.Builder(activity).setMessage(activity.getString(R.string.activity_expired))
            .setMessageColor(Color.BLACK)
            .setPositiveButton(R.string.confirm_text,
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).create().show()
    }

    /**
     * Shows the error text exactly as received, with a confirm button that only dismisses.
     */
    override fun onError(error: String) {
        CommonDialog.Builder(activity).setMessage(error).setMessageColor(Color.BLACK)
            .setPositiveButton(R.string.confirm_text,
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).create().show()
    }
}
