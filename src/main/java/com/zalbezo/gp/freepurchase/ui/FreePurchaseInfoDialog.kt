/*
 * The constructor builds and shows the whole dialog. It loads the banner from bannerUrl through
 * Universal Image Loader, wires the close icon to dismiss, and wires the buy button to start a
 * Google purchase with payParam. The dialog closes itself when that purchase flow reports onclose,
 * so the object needs no later calls from its owner.
 */
package com.zalbezo.gp.freepurchase.ui

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.googlepay.EyouGmPayV6
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.model.PayParam

/**
 * 静默支付活动介绍：活动图，购买按钮（谷歌支付 payParam），关闭。Shown as soon as it is built.
 */
class FreePurchaseInfoDialog(activity: Activity, bannerUrl: String, payParam: PayParam) {

    private var mActivity: Activity = activity
    private var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    private var mPayParam: PayParam = payParam

    init {
        // The window's animation is set before the content is set, on the window this Dialog
        // already has.
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_free_purchase_info)
        // Back press and outside taps do not close it; only the close icon or the end of the
        // purchase flow does.
        mDialog.setCancelable(false)
        val imageLoader = ImageLoader.getInstance()
        // ImageLoader is a process-wide singleton that must be initialised before displayImage;
        // defaults are used only when no other code has initialised it already.
        if (!imageLoader.isInited) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity))
        }
        imageLoader.displayImage(bannerUrl, mDialog.findViewById<ImageView>(R.id.iv_activity_info))
        mDialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { mDialog.dismiss() }
        // 购买结束（无论结果）后关闭本界面，结果由 OnGooglePayListener 回调
        mDialog.findViewById<TextView>(R.id.tv_buy).singleClick {
            EyouGmPayV6.getInstance(mActivity).googlePay(mPayParam, object : OnPayDialogListener {
                override fun onclose() {
                    mDialog.dismiss()
                }
            })
        }
        mDialog.show()
    }
}
