/*
 * Shows a confirmation dialog for deleting the account and drives the deletion request from it.
 * Constructing the class builds, lays out and shows the dialog at once, then wires the buttons.
 * The confirm button debounces taps, requires the agreement box to be ticked and a non-empty uid,
 * and only then calls DeleteAccountModelImpl with this object as listener. The model reports back
 * through the four listener methods, which toggle a LoadingView and show a CommonDialog with the
 * result.
 */
package com.zalbezo.gp.deleteaccount.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.CheckBox
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.deleteaccount.callback.OnRequestDeleteAccountListener
import com.zalbezo.gp.deleteaccount.model.DeleteAccountModel
import com.zalbezo.gp.deleteaccount.model.DeleteAccountModelImpl
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView

class DeleteAccountAgreementDialog(activity: Activity,sdkUid:String) :   OnRequestDeleteAccountListener {
    var mActivity: Activity
    /**
     * Non-cancelable, so it closes only through the cancel button or after a successful deletion.
     */
    var mDialog: Dialog
    /**
     * The three lateinit views are assigned in initUI and used by initListener, so initUI must run
     * first.
     */
    lateinit var mCancelTv: TextView
    lateinit var mConfirmTv: TextView
    lateinit var mAgreementCb: CheckBox
    var mSdkUid: String

    var deleteAccountModel: DeleteAccountModel
    var mLoadingView: LoadingView

    init {
        mActivity = activity
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        mSdkUid = sdkUid
        mLoadingView = LoadingView(mActivity)
        deleteAccountModel = DeleteAccountModelImpl()
        // initUI also calls show, so the dialog is visible as soon as the constructor returns.
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Uses the _lands layout when ScreenUtils.isScreenChange returns true, otherwise _port;
        // both must contain tv_confirm, tv_cancel and cb_agreement_select for the lookups below.
        if (ScreenUtils.isScreenChange(mActivity)) {
            mDialog.setContentView(R.layout.dialog_delete_account_agreement_lands)
        } else {
            mDialog.setContentView(R.layout.dialog_delete_account_agreement_port)
        }
        //点击空白不消失
        mDialog.setCancelable(false)

        val params = mDialog.window!!.attributes
        params.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = params
        // On KITKAT and later the sticky immersive flag lets swiped-in bars hide again by
        // themselves; older versions fall back to LOW_PROFILE.
        val uiOptions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
            }
        mDialog.window!!.decorView.systemUiVisibility = uiOptions
        // These lookups work only after setContentView above.
        mConfirmTv = mDialog.findViewById(R.id.tv_confirm)
        mCancelTv = mDialog.findViewById(R.id.tv_cancel)
        mAgreementCb = mDialog.findViewById(R.id.cb_agreement_select)
        mDialog.show()
    }

    fun initData() {

    }

    fun initListener() {
        mConfirmTv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Debounce: a tap runs only when more than 800 ms passed since the last accepted
                // one, e.g. with taps at 1000, 1500 and 1900 ms, the 1500 tap is ignored (500 ms)
                // and the 1900 tap runs (900 ms); a Checkable view skips the check.
                val currentTime = System.currentTimeMillis()
                if (currentTime - mConfirmTv.getLastClickTime() > 800 || mConfirmTv is Checkable) {
                    mConfirmTv.setLastClickTime(currentTime)
                    if(!mAgreementCb.isChecked){  //未勾选协议
                        CommonDialog.Builder(mActivity)
                            .setMessage(mActivity.getString(R.string.select_delete_account_agreement_text))
                            .setMessageColor(Color.BLACK)
                            .setPositiveButton(
                                mActivity.getString(R.string.confirm_text)
                            ) { _, _ -> }
                            .create().show()
                    }else{
                        // A null or empty uid stops here with a message instead of sending a
                        // request.
                        if (StringUtils.isNullOrEmpty(mSdkUid)) {
                            CommonDialog.Builder(mActivity)
                                .setMessage(mActivity.getString(R.string.userid_null_text))
                                .setMessageColor(Color.BLACK)
                                .setPositiveButton(
                                    mActivity.getString(R.string.confirm_text)
                                ) { _, _ -> }
                                .create().show()
                        } else {
                            // Passes this dialog as listener, so the callbacks below drive loading
                            // and results.
                            deleteAccountModel.getDeleteAccount(mActivity,mSdkUid,this@DeleteAccountAgreementDialog)
                        }
                    }
                }
            }
        })
        // Cancel only closes the dialog; no request is sent.
        mCancelTv.setOnClickListener{
            mDialog.dismiss()
        }
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Closes the agreement dialog first, then shows the completion message, whose button just
     * dismisses it.
     */
    override fun onDeleteAccountSuccess() {
        mDialog.dismiss()
        CommonDialog.Builder(mActivity)
            .setMessage(mActivity.getString(R.string.delete_account_complete_text))
            .setMessageColor(Color.BLACK)
            .setPositiveButton(
                mActivity.getString(R.string.confirm_text)
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * Leaves the agreement dialog open so the user can tap confirm again; error is the server
     * message or the network-error text.
     */
    override fun onDeleteAccountError(error: String) {
        CommonDialog.Builder(mActivity)
            .setMessage(error)
            .setMessageColor(Color.BLACK)
            .setPositiveButton(
                mActivity.getString(R.string.confirm_text)
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .create().show()
    }
}
