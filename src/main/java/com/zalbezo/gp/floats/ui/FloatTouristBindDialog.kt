/*
 * Shows a full-screen dialog that cannot be cancelled. It collects a username and a password typed
 * twice, then asks a FloatModel to bind either the tourist account or an zalbezo account, chosen
 * by mBindType. The constructor does all the setup: init builds the window and views, shows the
 * dialog, then wires the back key and the click handlers. A click on the bind text passes a
 * debounce and input checks, then calls the model with this object as its listener. The model
 * drives the loading view and reports the result: success toasts and dismisses, while failure
 * toasts and leaves the dialog open for another try.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.floats.callback.OnRequestEyouAccountBindListener
import com.zalbezo.gp.floats.callback.OnRequestTouristBindListener
import com.zalbezo.gp.floats.model.FloatModel
import com.zalbezo.gp.floats.model.FloatModelImpl
import com.zalbezo.gp.utils.Constant
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.widget.LoadingView

/**
 * Dialog for binding a tourist account or an zalbezo account.
 */
internal class FloatTouristBindDialog(
        private var mActivity: Activity,
        private var mBindType: String
) : OnRequestTouristBindListener, OnRequestEyouAccountBindListener {

    /**
     * The one dialog this object owns; every handler and callback dismisses this same instance.
     */
    private val mDialog: Dialog
    /**
     * Shown and hidden only through the showLoading and dismissLoading callbacks that the model
     * invokes.
     */
    private val mLoadingView: LoadingView

    /**
     * Receives both kinds of bind request, with this object passed in as the listener.
     */
    private var mFloatModel: FloatModel = FloatModelImpl()

    // ui
    private lateinit var mCloseIv: ImageView
    private lateinit var mTouristBindTv: TextView
    private lateinit var mUsernameEt: EditText
    private lateinit var mUsernameClearIv: ImageView
    private lateinit var mPwdEt: EditText
    private lateinit var mPwdClearIv: ImageView
    private lateinit var mPwdDisplayIv: ImageView
    private lateinit var mPwdAgainEt: EditText
    private lateinit var mPwdAgainClearIv: ImageView
    private lateinit var mPwdAgainDisplayIv: ImageView
    /**
     * Order matters here. initUI assigns the lateinit views that initListener uses, and initUI
     * already shows the dialog, so it is on screen when the constructor returns.
     */
    init {
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        mLoadingView = LoadingView(mActivity)
        initUI()
        initData()
        initListener()
    }

    /**
     * initializing UI components of dialog
     */
    private fun initUI() {
        // Add animation through the style
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // resize the window for the keyboard and keep the keyboard hidden at first
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // The title feature must be requested before setContentView adds content, or the window
        // rejects the request.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_tourist_binding)
        // With cancelling turned off, the back key does nothing by itself, so initData adds an
        // explicit back handler.
        mDialog.setCancelable(false)

        // The flags are set on the window's layout params and written back so the window applies
        // them.
        val params = mDialog.window!!.attributes
        // hide status bar and navigation bar of the window
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = params

        // 19及以上后就默认设置沉浸式效果
        // hide navigation bar : Api >= 19 uses (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and above get sticky immersive mode, so bars swiped into view hide again by
            // themselves; older versions use low-profile instead.
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        // hide bottom navigation bar
        mDialog.window!!.decorView.systemUiVisibility = uiOptions

        mCloseIv = mDialog.findViewById(R.id.iv_close)

        mTouristBindTv = mDialog.findViewById(R.id.tv_tourist_bind)
        mUsernameEt = mDialog.findViewById(R.id.et_username)
        mUsernameClearIv = mDialog.findViewById(R.id.iv_username_clear)

        mPwdEt = mDialog.findViewById(R.id.et_pwd)
        mPwdAgainEt = mDialog.findViewById(R.id.et_pwd_again)
        mPwdClearIv = mDialog.findViewById(R.id.iv_pwd_clear)
        mPwdAgainClearIv = mDialog.findViewById(R.id.iv_pwd_again_clear)
        mPwdDisplayIv = mDialog.findViewById(R.id.iv_pwd_display)
        mPwdAgainDisplayIv = mDialog.findViewById(R.id.iv_pwd_again_display)

        mDialog.show()
    }

    /**
     * initialize data
     */
    private fun initData() {
        // Dismisses on a back key event whose repeatCount is 0, so holding the key does not act
        // again. Returning false leaves the event unconsumed.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                mDialog.dismiss()
            }
            false
        }
    }

    /**
     * initialize the listener of UI
     */
    private fun initListener() {
        mCloseIv.setOnClickListener { mDialog.dismiss() }

        mUsernameClearIv.setOnClickListener { mUsernameEt.setText("") }
        mPwdClearIv.setOnClickListener { mPwdEt.setText("") }
        mPwdAgainClearIv.setOnClickListener { mPwdAgainEt.setText("") }
        mPwdDisplayIv.setOnClickListener {
            displayPwd(mPwdEt, mPwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }
        mPwdAgainDisplayIv.setOnClickListener {
            displayPwd(mPwdAgainEt, mPwdAgainDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }
        // Uses an object expression rather than a lambda so that lastClickTime stays with this one
        // listener. lastClickTime starts at 0, so the first click always passes. Clicks at 1000 ms
        // and 1900 ms are accepted, while one at 1500 ms is dropped.
        mTouristBindTv.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // ignore clicks within 800 ms of the previous accepted one
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime > 800L) {
                    lastClickTime = currentTime
                    // Only the exact ZALBEZO_TOURIST_BIND_MOBILE value selects the tourist bind;
                    // any other mBindType goes to the zalbezo account bind.
                    if (mBindType == Constant.ZALBEZO_TOURIST_BIND_MOBILE) getTouristBind()
                    else getEyouAccountBind()
                }
            }
        })
    }

    /**
     * get tourist bind account.
     */
    private fun getTouristBind() {
        LogUtil.d("getTouristBind")
        val userName = mUsernameEt.text.toString()
        val password = mPwdEt.text.toString()
        val passwordAgain = mPwdAgainEt.text.toString()

        // All three fields must be non-empty before the match check. Text is compared as typed, so
        // spaces count and "abc " differs from "abc".
        if (!StringUtils.isNullOrEmpty(userName) && !StringUtils.isNullOrEmpty(password)
                && !StringUtils.isNullOrEmpty(passwordAgain)) {
            if (password != passwordAgain) {
                toastShort(mActivity, R.string.two_password_does_not_match)
                return
            }
            // The stored userId and tourist credentials are read with empty-string defaults and
            // passed on unchanged. Only the first password is sent; the second serves just for the
            // match check.
            val userId = SpUtils.getSpValue(mActivity, "userId", "")
            val touristUserName = SpUtils.getSpValue(mActivity, "tour_username", "")
            val touristPassword = SpUtils.getSpValue(mActivity, "tour_password", "")

            mFloatModel.touristBind(mActivity, userId, userName, password, touristUserName, touristPassword, this)
        } else {
            toastShort(mActivity, R.string.content_can_not_be_empty)
        }
    }

    /**
     * get zalbezo account bind.
     */
    private fun getEyouAccountBind() {
        LogUtil.d("getEyouAccountBind")
        val userName = mUsernameEt.text.toString()
        val password = mPwdEt.text.toString()
        val passwordAgain = mPwdAgainEt.text.toString()

        if (!StringUtils.isNullOrEmpty(userName) && !StringUtils.isNullOrEmpty(password)
                && !StringUtils.isNullOrEmpty(passwordAgain)) {
            if (password != passwordAgain) {
                toastShort(mActivity, R.string.two_password_does_not_match)
                return
            }
            val userId = SpUtils.getSpValue(mActivity, "userId", "")

            // Unlike the tourist path, no stored tourist credentials are sent, only the userId,
            // the username and the first password.
            mFloatModel.eyouAccountBind(mActivity, userId, userName, password, this)
        } else {
            toastShort(mActivity, R.string.content_can_not_be_empty)
        }
    }

    /**
     * Callback for requesting the loading progressbar display.
     */
    override fun showLoading() {
        mLoadingView.show()
    }

    /**
     * Callback for requesting to the progressbar hiding.
     */
    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Zalbezo binds zalbezo account success callback for requesting bind zalbezo account.
     */
    override fun onEyouAccountBindSuccess() {
        // Toasts and closes the dialog; this method does not hide the loading view itself.
        toastShort(mActivity, R.string.tourist_bind_success_text)
        mDialog.dismiss()
    }

    /**
     * Zalbezo binds zalbezo account failure callback for requesting bind zalbezo account.
     *
     * @param error    errorText
     */
    override fun onEyouAccountBindError(error: String) {
        // The localized failure prefix is joined to the model's error text, and the dialog stays
        // open so the user can edit the fields and retry.
        toastShort(mActivity, mActivity.getString(R.string.tourist_bind_fail_text) + error)
    }

    /**
     * Tourist bind success callback for requesting tourist bind.
     */
    override fun onTouristBindSuccess() {
        toastShort(mActivity, R.string.tourist_bind_success_text)
        mDialog.dismiss()
    }

    /**
     * Tourist bind failure callback for requesting tourist bind.
     *
     * @param error    errorText
     */
    override fun onTouristBindError(error: String) {
        // Handled the same way as an zalbezo account failure: prefix plus error text, with the
        // dialog left open.
        toastShort(mActivity, mActivity.getString(R.string.tourist_bind_fail_text) + error)
    }

    /**
     * sets display the password.
     */
    private fun displayPwd(editText: EditText, imageView: ImageView, lookPwd: Int, hidePwd: Int) {
        // Each field keeps its own state: a masked field gets HideReturnsTransformationMethod, so
        // the text shows plainly, and any other gets PasswordTransformationMethod, so it is masked.
        if (editText.transformationMethod is PasswordTransformationMethod) {
            // show password
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            imageView.setImageResource(lookPwd)
        } else {
            // hide password
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            imageView.setImageResource(hidePwd)
        }

        //EditText move the cursor to the end
        val text = editText.text?.toString()
        if (text != null) {
            editText.setSelection(text.length)
        }
    }
}
