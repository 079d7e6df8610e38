/*
 * Builds a non-cancelable warning dialog and wires two views. One passes the stored sdkUid on to
 * the next step; the other only closes the dialog.
 */
package com.zalbezo.gp.deleteaccount.ui

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.singleClick

/**
 * 删除账号风险提示，构造即显示。继续：打开删除协议界面；取消：关闭。
 */
class DeleteAccountTipsDialog(activity: Activity, sdkUid: String) {
    var mActivity: Activity = activity
    var mSdkUid: String = sdkUid
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    lateinit var mContinueTv: TextView
    lateinit var mCancelTv: TextView

    /**
     * initUI must run first, because it assigns the lateinit views that initListener uses.
     */
    init {
        initUI()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // The no-title feature has to be requested before setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_delete_account_tips)
        //点击空白不消失
        mDialog.setCancelable(false)
        mContinueTv = mDialog.findViewById(R.id.tv_continue)
        mCancelTv = mDialog.findViewById(R.id.tv_cancel)
        mDialog.show()
    }

    fun initListener() {
        mContinueTv.singleClick {
            // This dialog is dismissed before the agreement dialog opens, so only one of them
            // shows at a time.
            mDialog.dismiss()
            DeleteAccountAgreementDialog(mActivity, mSdkUid)
        }
        mCancelTv.singleClick { mDialog.dismiss() }
    }
}
