/*
 * Builds and immediately shows a full-screen, non-cancelable dialog that collects a username and
 * email and asks ForgetPwdModelImpl to start a password reset. The constructor runs initUI,
 * initData and initListener in that order, because the click listeners use the lateinit views that
 * only initUI assigns. Closing by the back arrow or the back key dismisses the dialog and calls
 * onNotifyDialogShow on the caller's listener. The dialog passes itself to the model as the
 * OnRequestForgetPwdListener, so its overrides below drive the loading view and the result toasts.
 */
package com.zalbezo.gp.login.forgetpwd.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.login.forgetpwd.callback.OnGetForgetPwdResultListener
import com.zalbezo.gp.login.forgetpwd.callback.OnRequestForgetPwdListener
import com.zalbezo.gp.login.forgetpwd.model.ForgetPwdModel
import com.zalbezo.gp.login.forgetpwd.model.ForgetPwdModelImpl
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.LoadingView

class ForgetPwdDialog(
    activity: Activity,
    onGetForgetPwdResultListener: OnGetForgetPwdResultListener
) : OnRequestForgetPwdListener {

    val mActivity: Activity = activity

    /**
     * Built with the activity, so it is tied to that activity's lifecycle; every view lookup below
     * goes through this dialog.
     */
    private val mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)

    val forgetPwdModel: ForgetPwdModel = ForgetPwdModelImpl()

    lateinit var mBackIv: ImageView
    lateinit var mUsernameEt: EditText
    lateinit var mEmailEt: EditText
    lateinit var mForgetPwdTv: TextView

    private val mLoadingView = LoadingView(mActivity)

    private val mOnGetForgetPwdResultListener: OnGetForgetPwdResultListener = onGetForgetPwdResultListener

    init {
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        // Window setup happens before setContentView and show, so the animation and soft-input
        // mode apply from the first frame.
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE or SOFT_INPUT_STATE_HIDDEN)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //去除title必须放在setContentView之前
        mDialog.setContentView(R.layout.dialog_forget_pwd)
        mDialog.setCancelable(false)
        val params = mDialog.window!!.attributes
        // The changed attributes object is assigned back to the window on the next line so the
        // window picks up the new flags.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = params
        // From KITKAT on, sticky immersive mode is used, so the bars hide again after a swipe
        // reveals them; older versions fall back to LOW_PROFILE.
        val uiFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = uiFlags
        mBackIv = mDialog.findViewById(R.id.iv_back)
        mUsernameEt = mDialog.findViewById(R.id.et_username)
        mEmailEt = mDialog.findViewById(R.id.et_email)
        mForgetPwdTv = mDialog.findViewById(R.id.tv_forget_pwd)
        // The dialog is shown here during construction, so creating the object is enough to
        // display it.
        mDialog.show()
    }

    fun initData() {
        // setCancelable(false) turns off the default back handling, so this listener dismisses the
        // dialog itself; returning false leaves the key event unconsumed.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null  && event.repeatCount == 0) {
                mDialog.dismiss()
                mOnGetForgetPwdResultListener.onNotifyDialogShow()
            }
            false
        }
    }

    fun initListener() {
        mBackIv.setOnClickListener {
            mDialog.dismiss()
            mOnGetForgetPwdResultListener.onNotifyDialogShow()
        }
        // Ignore repeated clicks within 800 ms
        mForgetPwdTv.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            // Worked example: last accepted click at 1000 and a new click at 1500 gives 500, which
            // is ignored; a click at 1900 gives 900, which goes ahead.
            if (currentClickTime - mForgetPwdTv.getLastClickTime() > 800 || mForgetPwdTv is Checkable) {
                // The time is stored before the request starts, so a quick second tap is blocked
                // even while the first request is still running.
                mForgetPwdTv.setLastClickTime(currentClickTime)
                // The field texts are sent unchecked; any validation of empty input is left to the
                // model.
                forgetPwdModel.getForgetPwd(mActivity, mUsernameEt.text.toString(), mEmailEt.text.toString(), this@ForgetPwdDialog)
            }
        }
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * On success the dialog only shows a toast and stays open; nothing here dismisses it or
     * notifies the caller.
     */
    override fun onForgetPwdSuccess() {
        mActivity.toastShort(mActivity.getString(R.string.email_sent_success_text))
    }

    override fun onForgetPwdError(error: String) {
        // The error text is shown exactly as the model supplies it.
        mActivity.toastShort(error)
    }

}
